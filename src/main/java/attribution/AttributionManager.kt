/*
 * Asks the reporting SDK whether this install was attributed and records the answer. Holder hands
 * out one manager per application instance. Its Tracker keeps the answer in atomic flags, stores
 * it in preferences and runs a waiting callback once, clearing whatever is posted to its
 * main-thread handler.
 */
package attribution

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qb.camera.App
import com.qb.report.QBReporter
import java.util.concurrent.atomic.AtomicBoolean

/** Whether this install came from an ad; the answer is kept in the reporting SDK's preferences. */
class AttributionManager(val context: Context) {
    val tracker = Tracker()

    object Holder {
        // The stored manager is reused only while its context is the very same App object;
        // otherwise a new one replaces it.
        private var manager: AttributionManager? = null

        /** One manager for the running application. */
        val instance: AttributionManager
            get() = manager?.takeIf { it.context === App.instance } ?: AttributionManager(App.instance).also { manager = it }
    }

    class Tracker {
        var enabled = false
        var timeout = 0L
        val received = AtomicBoolean(false)
        val attributed = AtomicBoolean(false)
        val handler = Handler(Looper.getMainLooper())
        private var callback: (() -> Unit)? = null

        fun setCallback(callback: () -> Unit) {
            this.callback = callback
        }

        /** Keeps a received answer ("1" attributed, "2" not) and tells the callback once. */
        fun notifyResult(context: Context, attributed: Boolean, timedOut: Boolean) {
            // A timed-out call stores nothing, so a later real answer through requestAttribution
            // can still be written.
            if (!timedOut) {
                context.getSharedPreferences("qb-report-qb-adapter", 0).edit()
                    .putString("attribution_info", if (attributed) "1" else "2").apply()
            }
            // Every pending post on the main-thread handler is dropped before the callback runs.
            handler.removeCallbacksAndMessages(null)
            val pending = callback
            // The callback is cleared before it runs, so a second notify finds nothing to call.
            callback = null
            pending?.invoke()
        }

        fun requestAttribution(context: Context) {
            QBReporter.requestAttribution(context) { result ->
                received.set(true)
                attributed.set(result)
                notifyResult(context, result, false)
            }
        }
    }
}
