// Stand-in for the ad-attribution reporting SDK, which would ask an outside server whether the install
// came from an ad: it logs what it receives and answers "not attributed".
package com.qb.report

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object QBReporter {
    @JvmStatic
    fun updateDeviceInfo() {
        Log.i("QBReporter", "updateDeviceInfo")
    }

    @JvmStatic
    fun requestAttribution(context: Context, callback: (Boolean) -> Unit) {
        Log.i("QBReporter", "requestAttribution ${context.packageName}")
        Handler(Looper.getMainLooper()).post { callback(false) }
    }
}
