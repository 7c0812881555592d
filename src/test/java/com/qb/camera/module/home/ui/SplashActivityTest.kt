package com.qb.camera.module.home.ui

import android.widget.TextView
import com.tuopu.xpxja.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {
    @Test
    fun freshInstallShowsPrivacyDialog() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("同意", dialog.findViewById<TextView>(R.id.tvAgree).text.toString())
        assertEquals("不同意", dialog.findViewById<TextView>(R.id.tvNotAgree).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tvPolicyContent).text.contains("《隐私政策》"))
    }
}
