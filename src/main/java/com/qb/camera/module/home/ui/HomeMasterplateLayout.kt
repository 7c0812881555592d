/*
 * Stacks a tab row above a pager that fills the rest of the height, and keeps the two in step both
 * ways. Choosing a tab moves the pager, and settling on a page selects its tab. add fills both
 * from one category list, so tab i, page i and category i match.
 */
package com.qb.camera.module.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import entity.CategoryEntity

/** The category block of the home feed: a tab per category over a pager of its template pages. */
class HomeMasterplateLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val tabLayout = TabLayout(context)
    val viewPager = ViewPager2(context).apply { id = View.generateViewId() }
    val mediator = TabLayout.TabLayoutMediator(tabLayout, viewPager)

    init {
        orientation = VERTICAL
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Height 0 with weight 1 gives the pager all the space left under the tabs.
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        tabLayout.onTabSelected = { viewPager.currentItem = it }
        mediator.pageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = tabLayout.selectTab(position, true)
        }
        viewPager.registerOnPageChangeCallback(mediator.pageCallback!!)
        mediator.attached = true
    }

    fun add(categories: ArrayList<CategoryEntity>) {
        tabLayout.setTabList(ArrayList(categories.map { it.name }))
        // The cast requires the layout to sit in a FragmentActivity.
        viewPager.adapter = object : FragmentStateAdapter(context as FragmentActivity) {
            override fun getItemCount() = categories.size

            override fun createFragment(position: Int): Fragment = MasterplateItemFragment.newInstance(categories[position].id)
        }
    }
}
