// Stand-in for the reporting SDK's device configuration: device values come from the Android system.
package com.qb.report

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.ut.device.UTDevice

object DeviceConfigure {
    /** Answers "did" (the device id) on the main thread, as the SDK does once it has it. */
    @JvmStatic
    fun get(key: String, callback: (String) -> Unit) {
        val context = com.qb.camera.App.instance
        Handler(Looper.getMainLooper()).post { callback(if (key == "did") UTDevice.getUtdid(context) else "") }
    }

    @JvmStatic
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
