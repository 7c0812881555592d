/*
 * Small app-wide helpers: toasts on the application context, page addresses under the API base,
 * and thin wrappers over Java library calls.
 */
package app.util

import android.widget.Toast
import com.qb.camera.App
import network.HttpClient
import java.io.IOException

object AppUtils {
    fun showToast(message: String) {
        Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The file name is appended directly, so baseUrl must end with a slash.
     */
    fun getUserAgreementUrl() = HttpClient.baseUrl + "agreement.html"

    fun getPrivacyPolicyUrl() = HttpClient.baseUrl + "policy.html"

    fun addSuppressed(target: IOException, e: IOException) = target.addSuppressed(e)

    fun <T> listOf(item: T): List<T> = java.util.Collections.singletonList(item)
}
