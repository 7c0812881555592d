/*
 * Robolectric tests of SplashActivity's first-run privacy dialog and of where startup leads:
 * agreeing, refusing, agreeing offline, launching with consent already stored, the attribution
 * value kept in the qb-report-qb-adapter preferences, and the links in the dialog text. Each test
 * launches its own activity, and reset first clears the AppState user and flag so every test
 * starts without them.
 */
package com.qb.camera.module.home.ui

import android.content.Context
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.qb.camera.App
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.tuopu.xpxja.R
import model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {
    @Before
    fun reset() {
        AppState.user = null
        AppState.attributeVipIgnored = false
    }

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    /**
     * Mode 0 is MODE_PRIVATE. This is the file the attribution value is read from.
     */
    private fun prefs() = App.instance.getSharedPreferences("qb-report-qb-adapter", 0)

    @Test
    fun freshInstallShowsPrivacyDialog() {
        launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("同意", dialogView(R.id.tvAgree).text.toString())
        assertEquals("不同意", dialogView(R.id.tvNotAgree).text.toString())
    }

    @Test
    fun agreeLoadsUserAndConfigThenOpensPayPageForExpiredUser() {
        val activity = launch()
        dialogView(R.id.tvAgree).performClick()
        assertTrue(LocalStorage.getBoolean("AGREE_PRIVATE_FLAG"))
        // Consent is kept in two places: the LocalStorage flag and the mmkv PROTOCOL_STATUS_FLAG,
        // which is 1 here and 0 after a refusal.
        assertEquals(1, LocalStorage.mmkv!!.decodeInt("PROTOCOL_STATUS_FLAG"))
        // nextStartedActivity removes the intent it returns, so the checks inside also run once,
        // on the first intent seen, and the wait ends there.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next ->
            assertEquals(ChoosePayActivity::class.java.name, next.component!!.className)
            assertTrue(next.getBooleanExtra("fromSplash", false))
            assertEquals(0, next.getIntExtra("from", -1))
        } != null }
        // The progress bar has reached 100 by the time the next page opens.
        assertEquals(100, activity.binding.launchProgressBar.progress)
        assertEquals("guest", AppState.user!!.username)
        assertTrue(AppState.appConfig!!.hidden)
        assertEquals("service@example.com", AppState.email)
        assertEquals("2", prefs().getString("attribution_info", ""))
    }

    @Test
    fun storedConsentSkipsDialogAndVipOpensMain() {
        LocalStorage.put("AGREE_PRIVATE_FLAG", true)
        LocalStorage.put("PROTOCOL_STATUS_FLAG", 1)
        LocalStorage.put("LOGIN_USERNAME", "vipuser1")
        // A stored attribution of "1" survives launch: the same value is read back at the end.
        prefs().edit().putString("attribution_info", "1").commit()
        val activity = launch()
        // No dialog was built at all, not merely hidden.
        assertNull(ShadowDialog.getLatestDialog())
        waitFor { shadowOf(activity).nextStartedActivity?.also {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
        } != null }
        assertEquals("vipuser1", AppState.user!!.username)
        assertFalse(AppState.user!!.isPermanent)
        assertEquals("1", prefs().getString("attribution_info", ""))
    }

    @Test
    fun disabledAttributionCountsAsAttributed() {
        val activity = launch()
        // The config is passed in directly. With attribution closed, the splash is ready at once
        // and "1" is stored.
        activity.onConfigLoaded(AppConfig(AppConfig.Attribute(open = false, timeout = 3000, vip = true)))
        assertTrue(activity.splashReady)
        assertEquals("1", prefs().getString("attribution_info", ""))
    }

    @Test
    fun agreeOfflineOnlyToasts() {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the device look offline. Agreeing then only shows the
        // toast, keeps the dialog and stores no consent.
        shadowOf(manager).setActiveNetworkInfo(null)
        launch()
        dialogView(R.id.tvAgree).performClick()
        assertEquals("网络未连接，请检查网络后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(LocalStorage.getBoolean("AGREE_PRIVATE_FLAG"))
    }

    @Test
    fun refuseStoresZeroAndCloses() {
        val activity = launch()
        dialogView(R.id.tvNotAgree).performClick()
        assertEquals(0, LocalStorage.mmkv!!.decodeInt("PROTOCOL_STATUS_FLAG"))
        assertTrue(activity.isFinishing)
        // Refusing stores no agreement, so a second launch shows the dialog again.
        launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun dialogLinksOpenAgreementAndPolicyOnTheirWords() {
        val activity = launch()
        val text = dialogView(R.id.tvPolicyContent).text as Spanned
        for ((word, title, page) in listOf(Triple("《用户协议》", "用户协议", "agreement.html"), Triple("《隐私政策》", "隐私政策", "policy.html"))) {
            // Takes the ClickableSpan over the first character of each bracketed word, and
            // single() fails if none or several cover it. The page URL must be the backend base
            // URL plus the file name, so the links follow the test backend's address.
            text.getSpans(text.indexOf(word), text.indexOf(word) + 1, ClickableSpan::class.java).single().onClick(dialogView(R.id.tvPolicyContent))
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(HtmlWebActivity::class.java.name, next.component!!.className)
            assertEquals(title, next.getStringExtra("title"))
            assertEquals(server.baseUrl() + page, next.getStringExtra("url"))
        }
    }
}
