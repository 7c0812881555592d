/*
 * Binds each quick-link entry in the second home row. Every row gets its title. For four fixed
 * titles the row also gets a background drawable, a subtitle and a Lottie animation loaded from
 * assets, which then starts playing. Taps are sent to a QuickLinkClickListener that is built
 * around this adapter.
 */
package com.qb.camera.module.home.adapter

import entity.QuickLinkEntity
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuopu.xpxja.R
import listener.QuickLinkClickListener

class HomeQuickLink2Adapter(data: ArrayList<QuickLinkEntity>) :
    BaseQuickAdapter<QuickLinkEntity, BaseViewHolder>(R.layout.layout_home_quick_link2, data) {

    init {
        // Registered once in the constructor, with this adapter passed in, so every row the
        // adapter creates later shares the same click handler.
        setOnItemClickListener(QuickLinkClickListener(this))
    }
    
    override fun convert(holder: BaseViewHolder, item: QuickLinkEntity) {
        holder.setText(R.id.tvTitle, item.title)

        // Matching is on the exact title text. A title outside the four cases gets no background,
        // subtitle or animation set here, so a reused view keeps whatever an earlier bind gave it.
        when (item.title) {
            "变老变年轻" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_bnq)
                holder.setText(R.id.tvSubTitle, "时光穿梭机")
                // The image folder is set before the JSON is loaded, so images the animation
                // refers to are looked up in that assets subfolder. Each case uses a folder and a
                // JSON file with the same base name.
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("bnq")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("bnq.json")
                // Playback is started again on every bind of the row.
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "换发型" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_hfx)
                holder.setText(R.id.tvSubTitle, "百变造型嗨起来")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("hfx")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("hfx.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "卡通人像" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_ktrx)
                holder.setText(R.id.tvSubTitle, "日漫、3D、手绘风")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("ktrx")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("ktrx.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
            "老照片修复" -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_home_quick_link_lzpxf)
                holder.setText(R.id.tvSubTitle, "修复模糊破损照片")
                holder.getView<LottieAnimationView>(R.id.lottie).setImageAssetsFolder("lzpxf")
                holder.getView<LottieAnimationView>(R.id.lottie).setAnimation("lzpxf.json")
                holder.getView<LottieAnimationView>(R.id.lottie).playAnimation()
            }
        }

    }
}
