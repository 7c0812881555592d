/*
 * Shows a horizontal row of single-select text tabs as a RecyclerView. Titles live in tabTitles,
 * which is handed to TabLayoutAdapter. A tap only reports its position through onTabSelected, and
 * the checked mark moves only when selectTab is called.
 */
package com.qb.camera.module.home.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckedTextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tuopu.xpxja.R

import java.util.ArrayList

import app.click.Analytics

class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    val tabTitles = ArrayList<String>()

    init {
        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}
        adapter = TabLayoutAdapter(tabTitles) {
            onTabSelected?.invoke(it)
        }
    }

    class TabLayoutAdapter(list: ArrayList<String>, val onItemSelected: (Int) -> Unit) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_home_category_item, list) {

        /**
         * Starts at 0, so the first title is checked before any selectTab call.
         */
        var selectedPosition = 0

        init {
            setOnItemClickListener { _, _, position -> onItemSelected(position) }
        }

        override fun convert(holder: BaseViewHolder, item: String) {
            // The position is looked up from the title, so with equal titles each row gets the
            // position of that title's first occurrence.
            val position = getItemPosition(item)
            val tvTitle = holder.getView<CheckedTextView>(R.id.tvTitle)
            tvTitle.isChecked = selectedPosition == position
            tvTitle.text = item
        }
    }

    /**
     * While null, taps on tabs are ignored.
     */
    var onTabSelected: ((Int) -> Unit)? = null

    class TabLayoutMediator(val tabLayout: TabLayout, val viewPager: ViewPager2) {
        var attached: Boolean = false
        var strategy: TabStrategy? = null
        var pageCallback: ViewPager2.OnPageChangeCallback? = null
        var smoothScroll: Boolean = false
    }

    /**
     * Tracks and rebinds only when the selection changes; a full rebind unchecks the old row.
     * Scrolling is independent of that check. For example, with 0 selected, selectTab(2, true)
     * tracks title 2, checks row 2 and scrolls, and a second selectTab(2, false) does nothing.
     */
    fun selectTab(position: Int, scroll: Boolean) {
        val tabAdapter = adapter as TabLayoutAdapter
        if (tabAdapter.selectedPosition != position) {
            Analytics.track("home_classify_click", tabAdapter.getItem(position))
            tabAdapter.selectedPosition = position
            tabAdapter.notifyDataSetChanged()
        }
        if (scroll) {
            smoothScrollToPosition(position)
        }
    }

    fun setTabList(list: ArrayList<String>) {
        // Replaces the titles, so a rebind with the same list shows each title once.
        tabTitles.clear()
        tabTitles.addAll(list)
        adapter?.notifyDataSetChanged()
    }
}
