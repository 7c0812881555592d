/*
 * Listeners that the home and photo screens attach to views: each keeps the adapter or
 * LzpxfPictureActivity it acts on and does its work right in the callback, starting an activity,
 * finishing the screen or swapping the preview's drawable.
 */
package listener

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import app.click.Analytics
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import com.qb.camera.module.compose.ui.LzpxfPictureActivity.Companion.saveAndShowResult
import com.qb.camera.module.compose.ui.PhotoRepairActivity
import com.qb.camera.module.home.ui.MainActivity
import com.zhpan.bannerview.BannerViewPager
import entity.QuickLinkEntity

/** The banner pager's click: kind 0 is the template banner, any other the home banner. */
class BannerClickListener(@JvmField val payload: Any, @JvmField val owner: Any, @JvmField val kind: Int) : BannerViewPager.OnPageClickListener

/** A quick link opens old-photo repair's intro, or the picture flow for its function. */
class QuickLinkClickListener(val adapter: BaseQuickAdapter<QuickLinkEntity, *>) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes this listener's own typed adapter, not the untyped one passed in, so
        // the item is always a QuickLinkEntity.
        val item = this.adapter.getItem(position)
        Analytics.track("home_quick_link_click", item.title)
        val context = view.context
        // ChoosePictureActivity.open builds the picker intent with the code attached, so the code
        // carries the chosen function onward.
        context.startActivity(
            if (item.code == "lzpxf") Intent(context, PhotoRepairActivity::class.java)
            else ChoosePictureActivity.open(context, item.code)
        )
    }
}

/** The answers of the unsaved-result prompt: leave (to the home screen when asked from there) or save. */
class ExitDialogListener(val activity: LzpxfPictureActivity, val toHome: Boolean) {
    fun onExit() {
        // Starting MainActivity before finish makes leaving land on the home screen.
        if (toHome) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        activity.finish()
    }

    fun onSave() = activity.saveAndShowResult()
}

/** Holding the button shows the original picture (the one under the scan) in place of the result. */
class ImageTouchListener(val activity: LzpxfPictureActivity) : View.OnTouchListener {
    private var result: Drawable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val binding = activity.binding as ActivityLzpxfPictureBinding
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The shown result is kept before the swap so the release can restore it.
                result = binding.imgPreview.drawable
                binding.imgPreview.setImageDrawable(binding.loadIv.drawable)
            }
            // CANCEL restores like UP, so a gesture taken away by a parent view still puts the
            // result back.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> binding.imgPreview.setImageDrawable(result)
        }
        // Returning true consumes the whole gesture, so this view keeps receiving events through
        // the release.
        return true
    }
}
