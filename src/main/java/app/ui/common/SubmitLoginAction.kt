/*
 * Validates the name and password typed into the dialog. It then either checks one account locally
 * by comparing salted digests, or sends both values to the server and lets LoginObserver handle
 * the reply. The when branches are tried in order, so only the first failing check shows a toast.
 */
package app.ui.common

import android.view.View
import androidx.collection.ArrayMap
import app.helper.IdentityHasher
import storage.LocalStorage
import app.util.AppUtils
import network.HttpClient
import network.applySchedulers

class SubmitLoginAction(val dialog: LoginDialog) : () -> Unit {

    override fun invoke() {
        submit()
    }

    fun submit() {
        val username = dialog.binding.edLoginName.text.toString()
        val password = dialog.binding.edLoginPassword.text.toString()

        when {
            username.isEmpty() -> {
                AppUtils.showToast("请输入您的登录名称")
            }

            // Lengths are counted in characters and must be between 6 and 20 inclusive; for
            // example, a 5-character name stops here with the too-short toast.
            username.length < 6 -> {
                AppUtils.showToast("登录名长度不少于6")
            }

            username.length > 20 -> {
                AppUtils.showToast("登录名长度不长于20")
            }

            password.isEmpty() -> {
                AppUtils.showToast("请输入您的登录密码")
            }

            password.length < 6 -> {
                AppUtils.showToast("登录密码长度不少于6")
            }

            password.length > 20 -> {
                AppUtils.showToast("登录密码长度不长于20")
            }

            "8c4c12f61ffda1740c3f9feee9161704" == IdentityHasher.hash("qb" + username + "qb") -> {
                if ("8b99157262efda42b599c6258431e1df" == IdentityHasher.hash("qb" + password + "qb")) {
                    AppUtils.showToast("登录成功")
                    LocalStorage.put("LOGIN_USERNAME", username)
                    dialog.dismiss()
                    dialog.onResult?.invoke(true)
                } else {
                    dialog.binding.tvLoginUserError.visibility = View.VISIBLE
                    dialog.binding.tvLoginUserError.text = "对不起，您输入的密码错误"
                }
            }

            else -> {
                // The request body carries the raw username and password under these two keys.
                val map: MutableMap<String, Any> = ArrayMap()
                map["username"] = username
                map["password"] = password
                HttpClient.instance
                    .login(map)
                    .applySchedulers()
                    .subscribe(LoginObserver(username, dialog))
            }
        }
    }
}
