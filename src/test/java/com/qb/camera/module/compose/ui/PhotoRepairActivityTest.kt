/*
 * Robolectric tests of the photo-repair intro on a 360×800 dp screen: the button opens the picker
 * for a member and the pay page otherwise, the before/after example sweeps in step with its
 * animator, and a template banner tap asks for storage permission before opening the picker.
 */
package com.qb.camera.module.compose.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ClipDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import click.ClickUtils
import com.qb.camera.databinding.ActivityPhotoRepairBinding
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.tuopu.xpxja.R
import com.zhpan.bannerview.BannerViewPager
import entity.TemplateEntity
import model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import state.AppState
import storage.LocalStorage
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PhotoRepairActivityTest : AppTest() {
    /**
     * Privacy is marked agreed and a default Attribute set before launch; user may be null for no
     * user at all.
     */
    private fun launch(user: UserEntity?): PhotoRepairActivity {
        AppState.privacyAgreed = true
        AppState.attribute = AppConfig.Attribute()
        AppState.user = user
        return Robolectric.buildActivity(PhotoRepairActivity::class.java).setup().get()
    }

    private fun PhotoRepairActivity.tapButton() {
        // Clears the stored view hash so the click debounce never swallows the tap.
        LocalStorage.lastClickedViewHash = 0
        (binding as ActivityPhotoRepairBinding).btn.performClick()
    }

    @Test
    fun buttonOpensPickerForVipAndPayPageOtherwise() {
        val vip = launch(UserEntity().apply { isPermanent = true })
        assertEquals("照片修复", vip.findViewById<TextView>(R.id.tvToolbarTitle).text)
        vip.tapButton()
        val picker = shadowOf(vip).nextStartedActivity
        assertEquals(ChoosePictureActivity::class.java.name, picker.component!!.className)
        assertEquals("lzpxf", picker.getStringExtra("code"))
        // A member's tap opens the picker with code lzpxf and closes the intro.
        assertTrue(vip.isFinishing)
        val other = launch(com.google.gson.Gson().fromJson("{expired:true}", UserEntity::class.java))
        // An expired user goes to the pay page instead, with from = 2 like the photo screen's
        // redirect.
        other.tapButton()
        val pay = shadowOf(other).nextStartedActivity
        assertEquals(ChoosePayActivity::class.java.name, pay.component!!.className)
        assertEquals(2, pay.getIntExtra("from", 0))
    }

    @Test
    fun exampleSweepsAcross() {
        val activity = launch(null)
        // Waits until the screen has created its animator.
        waitFor { activity.animator != null }
        val binding = activity.binding as ActivityPhotoRepairBinding
        assertTrue(binding.imgBehind.drawable is ClipDrawable)
        // At 1250 ms the line sits at 180 px, half of the 360 dp width at the default density, and
        // the clip level is 5000 of ClipDrawable's 10000, half the image shown.
        activity.animator!!.currentPlayTime = 1250
        assertEquals(180f, binding.line.translationX, 1f)
        assertEquals(5000f, (binding.imgBehind.drawable as ClipDrawable).level.toFloat(), 30f)
    }

    @Test
    fun templateBannerAsksStoragePermissionThenOpensPicker() {
        val activity = launch(null)
        val banner = activity.findViewById<BannerViewPager<TemplateEntity>>(R.id.bannerViewPager)
        // BannerViewPager holds a ViewPager2 whose first child is the RecyclerView of pages.
        val pages = (banner.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        waitFor { pages.childCount > 0 }
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById<View>(R.id.firstItem).visibility)
        // ClickUtils keeps its own last-click time; resetting it lets the page tap through.
        ClickUtils.lastClickTime = 0
        pages.getChildAt(0).performClick()
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Reading and writing external storage are requested together, and the tapped template's
        // id is kept until the answer.
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("t301", activity.pendingTemplateId)

        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        // Both denied on request code 1024 opens the permissions library's settings prompt.
        activity.onRequestPermissionsResult(1024, permissions, denied)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // With the permissions granted, the same callback opens the picker carrying the pending
        // template id.
        shadowOf(activity.application).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(1024, permissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ChoosePictureActivity::class.java.name, picker.component!!.className)
        assertEquals("t301", picker.getStringExtra("templateId"))
    }
}
