/*
 * Handles the server's reply to a login request. An ApiException puts its message into the
 * dialog's error label; any other failure goes to the base handler and shows an offline toast. A
 * reply stores the username, closes the dialog and calls its result callback.
 */
package app.ui.common

import android.view.View
import app.api.ApiResponse
import app.error.ApiException
import app.click.AppLogger
import storage.LocalStorage
import app.util.AppUtils
import com.qb.camera.module.base.BaseObserver
import com.tuopu.xpxja.R

class LoginObserver(
    val username: String,
    val dialog: LoginDialog
) : BaseObserver<ApiResponse>() {

    override fun onError(e: Throwable) {
        if (e is ApiException) {
            AppLogger.log("Api接口返回错误")
            // Every listed code and the fallback do the same thing, so an unknown code still shows
            // the server's message.
            when (e.errorCode) {
                "C1001" -> {
                    dialog.binding.tvLoginUserError.visibility = View.VISIBLE
                    dialog.binding.tvLoginUserError.text = e.msg
                }

                "C1002" -> {
                    dialog.binding.tvLoginUserError.visibility = View.VISIBLE
                    dialog.binding.tvLoginUserError.text = e.msg
                }

                "C1003" -> {
                    dialog.binding.tvLoginUserError.visibility = View.VISIBLE
                    dialog.binding.tvLoginUserError.text = e.msg
                }

                else -> {
                    dialog.binding.tvLoginUserError.visibility = View.VISIBLE
                    dialog.binding.tvLoginUserError.text = e.msg
                }
            }
        } else {
            super.onError(e)
            AppUtils.showToast(dialog.context.getString(R.string.common_network_offline))
        }
    }

    override fun onComplete() {
    }

    override fun onNext(t: ApiResponse) {
        AppUtils.showToast("登录成功")
        // This is the same key SubmitLoginAction writes on its local path, so both paths store the
        // name in one place.
        LocalStorage.put("LOGIN_USERNAME", username)
        dialog.dismiss()
        dialog.onResult?.invoke(false)
    }
}
