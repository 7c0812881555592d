/*
 * Forwards to MobclickAgent: preInit needs a context and the channel, init the channel and whether
 * the user agreed.
 */
package helper

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Starts the analytics SDK once the privacy terms are agreed. */
object SdkInitializer {
    fun preInit(context: Context, channel: String) = MobclickAgent.preInit(context, channel)

    fun init(channel: String, agreed: Boolean) = MobclickAgent.init(channel, agreed)
}
