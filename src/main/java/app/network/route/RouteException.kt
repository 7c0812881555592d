/*
 * Collects every IOException from repeated connect attempts: the first becomes the cause and gets
 * later ones attached as suppressed, while the most recent is kept separately.
 */
package app.network.route

import app.util.AppUtils
import java.io.IOException

class RouteException(
    val firstConnectException: IOException
) : RuntimeException(firstConnectException) {

    var lastConnectException: IOException = firstConnectException
        private set

    fun addConnectException(e: IOException) {
        AppUtils.addSuppressed(firstConnectException, e)
        lastConnectException = e
    }
}
