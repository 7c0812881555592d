/*
 * Reports whether the device has a connected active network, using the application context.
 */
package app.click

import android.content.Context
import android.net.ConnectivityManager
import com.qb.camera.App

object NetworkChecker {
    fun isNetworkAvailable(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, and the comparison gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
