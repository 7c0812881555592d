/*
 * View holders for the home list's three rows: banners, two quick-link lists and the category
 * block. Each looks up its views once when created, so binding can reuse them.
 */
package com.qb.camera.module.home.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qb.camera.module.home.ui.HomeMasterplateLayout
import com.tuopu.xpxja.R
import com.zhpan.bannerview.BannerViewPager
import entity.QuickLinkEntity

class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val bannerViewPager: BannerViewPager<QuickLinkEntity> = view.findViewById(R.id.bannerViewPager)
}

class QuickLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val quickLinkRecyclerView: RecyclerView = view.findViewById(R.id.quickLinkRecyclerView)
    val quickLinkSecondRecyclerView: RecyclerView = view.findViewById(R.id.quickLinkSecondRecyclerView)
}

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val homeMasterplateLayout: HomeMasterplateLayout = view.findViewById(R.id.homeMasterplateLayout)
}
