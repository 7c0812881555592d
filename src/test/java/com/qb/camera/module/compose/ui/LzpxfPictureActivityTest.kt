/*
 * Robolectric tests of the old-photo repair flow: a real JPEG is repaired, compared with the
 * original and saved; a file that isn't a picture ends in the error view and the leave prompt; an
 * expired user goes to the pay page; the picker hands a compressed copy to this screen.
 */
package com.qb.camera.module.compose.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.App
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.order.OrderManageActivity
import com.tuopu.xpxja.R
import model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class LzpxfPictureActivityTest : AppTest() {
    /**
     * Writes a 32×32 JPEG, or plain text under a .jpg name, into the cache dir; the text file
     * drives the failure path.
     */
    private fun picture(name: String, image: Boolean) = File(App.instance.cacheDir, name).apply {
        if (image) ImageIO.write(BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", this) else writeText("not a picture")
    }

    /**
     * Both AppState values are set before launch because the screen is built in setup(); a default
     * Attribute leaves open and vip false and timeout 0.
     */
    private fun launch(user: UserEntity, file: File): LzpxfPictureActivity {
        AppState.user = user
        AppState.attribute = AppConfig.Attribute()
        // The media mirrors what the picker hands over: compressPath points at the test file, and
        // width and height match the 32-pixel image.
        val media = LocalMedia().apply {
            compressPath = file.path
            fileName = file.name
            mimeType = "image/jpeg"
            width = 32
            height = 32
        }
        val intent = Intent(App.instance, LzpxfPictureActivity::class.java).putExtra("imageMedia", media)
        return Robolectric.buildActivity(LzpxfPictureActivity::class.java, intent).setup().get()
    }

    private val vip get() = UserEntity().apply { isPermanent = true }

    private fun LzpxfPictureActivity.view() = binding as ActivityLzpxfPictureBinding

    /**
     * Clearing the stored view hash keeps the click debounce from dropping a tap made soon after
     * another.
     */
    private fun View.tap() {
        LocalStorage.lastClickedViewHash = 0
        performClick()
    }

    @Test
    fun uploadedPictureIsRepairedShownAndSaved() {
        val activity = launch(vip, picture("a.jpg", true))
        val view = activity.view()
        assertEquals(View.VISIBLE, view.loadLl.visibility)
        // Waits for a preview image and full progress, then for the loading layout to hide.
        waitFor { view.imgPreview.drawable != null && view.loadProgressBar.progress == 100 }
        waitFor { view.loadLl.visibility == View.GONE }
        val result = view.imgPreview.drawable
        // Pressing the compare button swaps in loadIv's picture, and releasing puts the same
        // result drawable back, as ImageTouchListener does.
        view.showOriginalIv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertSame(view.loadIv.drawable, view.imgPreview.drawable)
        view.showOriginalIv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertSame(result, view.imgPreview.drawable)
        // Saving starts the result screen with a MediaStore content URI and finishes this one;
        // that screen must then load the picture into imgResult.
        view.saveBtn.tap()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SavePictureResultActivity::class.java.name, next.component!!.className)
        assertTrue(next.getParcelableExtra<Uri>("result_uri").toString().startsWith("content://media/"))
        assertTrue(activity.isFinishing)
        val shown = Robolectric.buildActivity(SavePictureResultActivity::class.java, next).setup().get()
        waitFor { shown.findViewById<ImageView>(R.id.imgResult).drawable != null }
    }

    @Test
    fun failedRepairShowsErrorAndAsksBeforeLeaving() {
        val activity = launch(vip, picture("b.jpg", false))
        val view = activity.view()
        // The failed job shows the error view and toasts R2003.
        waitFor { view.loadError.visibility == View.VISIBLE }
        assertEquals("R2003", ShadowToast.getTextOfLatestToast())
        // With no result, saving must toast the save-failure text.
        view.saveTv.tap()
        assertEquals("保存相册失败", ShadowToast.getTextOfLatestToast())
        // Leaving without a saved result asks first; the cancel button then closes the prompt and
        // finishes the screen.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("还未保存，退出会丢失结果，您确定要退出吗？", dialog.findViewById<TextView>(R.id.tvTipContent).text)
        dialog.findViewById<TextView>(R.id.tvTipCancel).performClick()
        assertTrue(!dialog.isShowing && activity.isFinishing)
    }

    @Test
    fun expiredMemberGoesToPayPageAndSeesOrderPopup() {
        // Gson fills the expired field straight from the lenient JSON; the screen sends such a
        // user to the pay page with from = 2 as soon as it starts.
        val activity = launch(Gson().fromJson("{expired:true}", UserEntity::class.java), picture("c.jpg", true))
        val pay = shadowOf(activity).nextStartedActivity
        assertEquals(ChoosePayActivity::class.java.name, pay.component!!.className)
        assertEquals(2, pay.getIntExtra("from", 0))
        // The popup left behind links to order management.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvOrderDetail).performClick()
        assertEquals(OrderManageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pickerWritesCompressedCopyForPhotoScreen() {
        // The picker is opened the same way a quick link opens it, with code lzpxf.
        val picker = Robolectric.buildActivity(ChoosePictureActivity::class.java, ChoosePictureActivity.open(App.instance, "lzpxf")).setup().get()
        val request = shadowOf(picker).nextStartedActivityForResult
        // It asks the system picker for content and gets back a file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("d.jpg", true))))
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(LzpxfPictureActivity::class.java.name, next.component!!.className)
        assertEquals("lzpxf", next.getStringExtra("code"))
        val media = next.getParcelableExtra<LocalMedia>("imageMedia")!!
        // The copy must exist and be non-empty, and the picker finishes itself.
        assertTrue(File(media.compressPath).length() > 0)
        assertTrue(picker.isFinishing)
    }
}
