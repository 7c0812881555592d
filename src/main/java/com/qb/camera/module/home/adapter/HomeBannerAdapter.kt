/*
 * Supplies banner pages: each page uses one layout, and Glide loads the entry's image into its
 * image view.
 */
package com.qb.camera.module.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tuopu.xpxja.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import entity.QuickLinkEntity

class HomeBannerAdapter : BaseBannerAdapter<QuickLinkEntity>() {
    override fun getLayoutId(viewType: Int) = R.layout.item_home_banner

    override fun bindData(holder: BaseViewHolder, data: QuickLinkEntity, position: Int, pageSize: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.bannerImg)
        // Loading into the image view lets Glide cancel the earlier request when a page is reused.
        Glide.with(image).load(data.image).into(image)
    }
}
