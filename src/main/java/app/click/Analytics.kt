/*
 * Keeps a nullable SDK handle that init sets. track sends an event with an optional title and logs
 * it, and does nothing until init has run and AppState shows consent.
 */
package app.click

import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.qb.camera.App
import org.json.JSONObject
import state.AppState

/** Event tracking through the analytics SDK, once the user has agreed to the privacy terms. */
object Analytics {
    private var sdk: ThinkingAnalyticsSDK? = null

    fun init() {
        sdk = ThinkingAnalyticsSDK.sharedInstance(App.instance, "YOUR_TA_APP_ID", "YOUR_TA_SERVER_URL")
    }

    fun isEnable() = sdk != null && AppState.privacyAgreed

    /**
     * Throws when init has not run, which is why track checks isEnable first.
     */
    fun sdk(): ThinkingAnalyticsSDK = sdk!!

    @JvmStatic
    fun track(event: String, title: String? = null) {
        if (isEnable()) {
            // The title property is added only when a title is given, so an event without one
            // sends an empty object.
            sdk().track(event, JSONObject().apply { if (title != null) put("title", title) })
            AppLogger.log("eventId：$event $title")
        }
    }
}
