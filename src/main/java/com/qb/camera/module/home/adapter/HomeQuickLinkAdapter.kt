/*
 * Binds the first home row of quick links. Each entry's image is loaded with Glide, its title is
 * set, and the small tag view beside it is shown or hidden. The only per-row state kept between
 * binds is an ObjectAnimator stored in the tag view's View tag. Each bind cancels that animator
 * first, and may then create a new one. Taps go to a QuickLinkClickListener built with this
 * adapter.
 */
package com.qb.camera.module.home.adapter

import entity.QuickLinkEntity
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.Log
import android.view.View
import android.widget.ImageView
import state.AppState
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuopu.xpxja.R
import com.bumptech.glide.Glide
import listener.QuickLinkClickListener

class HomeQuickLinkAdapter(data: ArrayList<QuickLinkEntity>) :
    BaseQuickAdapter<QuickLinkEntity, BaseViewHolder>(R.layout.layout_home_quick_link, data) {

    init {
        setOnItemClickListener(QuickLinkClickListener(this))
    }

    override fun convert(holder: BaseViewHolder, item: QuickLinkEntity) {
        Log.i("kzhu", "HomeQuickLinkAdapter $item")
        // Glide is scoped to the image view's context, so the request follows that context's
        // lifecycle.
        Glide.with(holder.getView<ImageView>(R.id.img).context).load(item.image)
            .into(holder.getView<ImageView>(R.id.img))
        holder.setText(R.id.tvTitle, item.title)

        // A rebound row first stops the tag animation it started before.
        (holder.getView<View>(R.id.tvTag).tag as? ObjectAnimator)?.cancel()
        if ("证件照" == item.title) {
            holder.setVisible(R.id.tvTag, true)
            // The six keyframes are spread evenly over 500 ms, one step every 100 ms: the tag
            // moves from -5 px to 0, holds, moves to +5 px, returns to 0, then holds. This makes
            // it shake sideways.
            holder.getView<View>(R.id.tvTag).tag = ObjectAnimator.ofPropertyValuesHolder(
                holder.getView<View>(R.id.tvTag),
                PropertyValuesHolder.ofFloat("translationX", -5F, 0F, 0F, 5F, 0F, 0F)
            ).apply {
                // With infinite repeat, the shake only stops when a later bind of this holder
                // cancels it through the stored tag.
                repeatCount = ObjectAnimator.INFINITE
                duration = 500
                start()
            }
        } else if ("滤镜" == item.title) {
            // The trial label is shown only while AppState reports a trial for this entry's code.
            // Otherwise the tag is removed from the layout.
            if (AppState.isTrialAvailable(item.code)) {
                holder.setText(R.id.tvTag, "试用")
                holder.setVisible(R.id.tvTag, true)
            } else {
                holder.setGone(R.id.tvTag, true)
            }
        } else {
            // Any other title hides the tag. An animator from an earlier bind was already
            // cancelled above.
            holder.setGone(R.id.tvTag, true)
        }
    }

}
