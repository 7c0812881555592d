/*
 * Writes debug-level messages to logcat under the tag "App".
 */
package app.click

import android.util.Log

object AppLogger {
    @JvmStatic
    fun log(message: String) {
        Log.d("App", message)
    }
}
