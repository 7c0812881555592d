/*
 * Robolectric tests of ChoosePayActivity: choosing a pay way, logging in through the dialog
 * against the test backend, the dialog's local field checks, and the callback that moves on to
 * MainActivity. openLogin taps tvLogin and returns the newest dialog, and submit fills both fields
 * and taps submit. Server answers arrive off the main thread, so those tests wait with waitFor.
 */
package com.qb.camera.module.home.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ChoosePayCallback
import app.ui.common.LoginDialog
import app.ui.common.LoginObserver
import app.error.ApiException
import com.qb.camera.module.home.adapter.PayWayAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.tuopu.xpxja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.AppState
import storage.LocalStorage
import testing.AppTest
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class ChoosePayActivityTest : AppTest() {
    /**
     * Built for each test instance after AppTest's initializer has started the backend and set
     * app.baseUrl, so the activity's requests already reach it.
     */
    private val activity = Robolectric.buildActivity(ChoosePayActivity::class.java).setup().get()

    private fun openLogin(): LoginDialog {
        activity.findViewById<TextView>(R.id.tvLogin).performClick()
        return ShadowDialog.getLatestDialog() as LoginDialog
    }

    private fun LoginDialog.submit(name: String, password: String) {
        binding.edLoginName.setText(name)
        binding.edLoginPassword.setText(password)
        LocalStorage.lastClickedViewHash = 0 // a new tap, not a repeat within the second
        binding.tvSubmit.performClick()
    }

    @Test
    fun tappingAPayWaySelectsIt() {
        val list = activity.findViewById<RecyclerView>(R.id.payWayRv)
        val adapter = list.adapter as PayWayAdapter
        assertEquals(listOf("wepay", "aliPay"), adapter.data.map { it.payWay })
        assertEquals("wepay", activity.selectedPayWay!!.payWay)
        // Position 0 starts selected. Tapping 1 moves selectedPosition to 1, keeps the old 0 in
        // lastPosition and switches the activity's selectedPayWay.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, adapter.selectedPosition)
        assertEquals(0, adapter.lastPosition)
        assertEquals("aliPay", activity.selectedPayWay!!.payWay)
    }

    @Test
    fun serverLoginSucceeds() {
        val dialog = openLogin()
        dialog.submit("vipuser1", "vippass1")
        waitFor { !dialog.isShowing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("vipuser1", LocalStorage.getString("LOGIN_USERNAME"))
    }

    @Test
    fun serverLoginErrorsShowTheirMessage() {
        val dialog = openLogin()
        // One dialog serves all three bad logins, so each server error must leave it open and
        // replace the previous error text.
        for ((name, password, message) in listOf(
            Triple("nobody01", "password1", "用户不存在"), Triple("vipuser1", "wrongpass", "密码错误"), Triple("banned01", "banned01", "账号已被禁用")
        )) {
            dialog.submit(name, password)
            waitFor { dialog.binding.tvLoginUserError.text == message }
            assertEquals(View.VISIBLE, dialog.binding.tvLoginUserError.visibility)
        }
        // onError is called directly, with no request. An ApiException puts its own message in the
        // error field, while a ConnectException is reported by toast and leaves the dialog open.
        LoginObserver("nobody01", dialog).onError(ApiException("C9999", "服务繁忙"))
        assertEquals("服务繁忙", dialog.binding.tvLoginUserError.text)
        LoginObserver("nobody01", dialog).onError(ConnectException())
        assertEquals("网络未连接，请检查网络后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.binding.closeIv.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fieldChecksToast() {
        val dialog = openLogin()
        // Each case breaks one rule while the other field is valid: empty, 3 characters (under 6)
        // or 21 (over 20). The toast is checked right after the tap, without waitFor, so it comes
        // from the tap itself.
        for ((name, password, message) in listOf(
            Triple("", "password1", "请输入您的登录名称"), Triple("abc", "password1", "登录名长度不少于6"),
            Triple("a".repeat(21), "password1", "登录名长度不长于20"), Triple("vipuser1", "", "请输入您的登录密码"),
            Triple("vipuser1", "abc", "登录密码长度不少于6"), Triple("vipuser1", "a".repeat(21), "登录密码长度不长于20")
        )) {
            dialog.submit(name, password)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        assertEquals("", LocalStorage.getString("LOGIN_USERNAME"))
    }

    @Test
    fun reviewLoginCallbackOpensMainForTheMadePermanentUser() {
        AppState.user = UserEntity()
        // Given true, the callback is expected to make the current AppState.user permanent, start
        // MainActivity and finish this activity.
        ChoosePayCallback(activity).invoke(true)
        assertTrue(AppState.user!!.isPermanent)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
