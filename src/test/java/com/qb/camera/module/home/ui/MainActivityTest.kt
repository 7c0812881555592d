/*
 * Robolectric tests of the home feed in MainActivity's HomeFragment, fed by the test backend: the
 * banner, both quick-link rows, the category tabs with their paged lists, banner taps and refresh.
 * The tall screen from the qualifier lets all three feed rows be laid out at once, so each has a
 * view holder. home, layout and page look the fragments up again on every use. showFeed waits
 * until the feed has three rows and the first category page has 10 items.
 */
package com.qb.camera.module.home.ui

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ListenerAdapter
import click.ClickUtils
import com.google.gson.Gson
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.home.adapter.MultiTypeAdapter
import com.qb.camera.module.home.adapter.holder.BannerViewHolder
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.qb.camera.module.home.model.bean.UserEntity
import com.tuopu.xpxja.R
import entity.HomeQuickLinksEntity
import entity.QuickLinkEntity
import model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import state.AppState
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class MainActivityTest : AppTest() {
    /**
     * This runs before the activity property below is initialized, since Kotlin runs initializers
     * in the order written, so MainActivity starts with hidden = false.
     */
    init {
        AppState.appConfig = AppConfig(hidden = false)
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val home get() = activity.supportFragmentManager.findFragmentById(R.id.mainContainer) as HomeFragment
    private val layout get() = home.adapter.categoryHolder!!.homeMasterplateLayout

    /**
     * "f" plus the position is the tag that ViewPager2's FragmentStateAdapter gives a page
     * fragment under default item ids. The result is null until that page has been created.
     */
    private fun page(position: Int) =
        activity.supportFragmentManager.findFragmentByTag("f$position") as MasterplateItemFragment?

    private fun showFeed() = waitFor { home.adapter.itemCount == 3 && page(0)?.adapter?.data?.size == 10 }

    @Test
    fun feedShowsBannersQuickLinksAndCategories() {
        showFeed()
        val list = activity.findViewById<RecyclerView>(R.id.homeRecyclerView)
        assertEquals(3, list.childCount)
        val banner = list.findViewHolderForAdapterPosition(0) as BannerViewHolder
        assertNotNull(banner.bannerViewPager)
        val quickLinks = list.findViewHolderForAdapterPosition(1) as QuickLinkViewHolder
        assertEquals(4, quickLinks.quickLinkRecyclerView.adapter!!.itemCount)
        assertEquals(4, quickLinks.quickLinkSecondRecyclerView.adapter!!.itemCount)
        assertEquals(listOf("热门", "风景"), layout.tabLayout.tabTitles)
        assertEquals(1, page(0)!!.adapter.data[0].itemType)
        // Binding the category row a second time must not add tabs: the titles stay the same two.
        home.adapter.onBindViewHolder(home.adapter.categoryHolder!!, 2)
        assertEquals(listOf("热门", "风景"), layout.tabLayout.tabTitles)
    }

    @Test
    fun secondQuickLinkRowHiddenWithoutValidActivation() {
        val data = HomeQuickLinksEntity(arrayListOf(QuickLinkEntity("证件照")), arrayListOf(QuickLinkEntity("换发型")))
        val parent = FrameLayout(activity)
        AppState.appConfig = AppConfig(hidden = true)
        // With hidden = true, the second row needs a user whose compareActivationVersion is true.
        // No user gives a hidden row with no adapter, and the user read from JSON gives a shown
        // row with an adapter.
        for ((user, visible) in listOf(null to false, Gson().fromJson("{compareActivationVersion:true}", UserEntity::class.java) to true)) {
            AppState.user = user
            val adapter = MultiTypeAdapter(arrayListOf(data))
            val holder = adapter.onCreateViewHolder(parent, 1) as QuickLinkViewHolder
            adapter.onBindViewHolder(holder, 0)
            assertEquals(visible, holder.quickLinkSecondRecyclerView.visibility == View.VISIBLE)
            assertEquals(visible, holder.quickLinkSecondRecyclerView.adapter != null)
        }
    }

    @Test
    fun tabTapSelectsTabAndPage() {
        showFeed()
        val tabs = layout.tabLayout
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, layout.viewPager.currentItem)
        assertEquals(1, (tabs.adapter as TabLayout.TabLayoutAdapter).selectedPosition)
        layout.viewPager.currentItem = 0
        assertEquals(0, (tabs.adapter as TabLayout.TabLayoutAdapter).selectedPosition)
    }

    @Test
    fun bannerTapOpensItsTemplate() {
        showFeed()
        // Cleared so that the first tap is not taken as a repeat of an earlier click.
        ClickUtils.lastClickTime = 0
        val pager = (activity.findViewById<RecyclerView>(R.id.homeRecyclerView).findViewHolderForAdapterPosition(0) as BannerViewHolder)
            .bannerViewPager.getChildAt(0) as androidx.viewpager2.widget.ViewPager2
        // The pager's first child is ViewPager2's own RecyclerView, which holds the page views.
        val pageList = pager.getChildAt(0) as RecyclerView
        waitFor { pageList.childCount > 0 }
        pageList.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChoosePictureActivity::class.java.name, next.component!!.className)
        assertEquals("t101", next.getStringExtra("templateId"))
        assertEquals("c1", next.getStringExtra("templateCategoryId"))
        pageList.getChildAt(0).performClick()
        // Reading nextStartedActivity removes the intent, so null here means the immediate second
        // tap started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun refreshReloadsShownPageAndStops() {
        showFeed()
        // Loading more grows page 0 from 10 to 15 items. Refresh must then replace the list rather
        // than append, dropping back to 10 items without t111.
        page(0)!!.adapter.loadMoreModule.loadMoreToLoading()
        waitFor { page(0)!!.adapter.data.size == 15 }
        var stopped = false
        ListenerAdapter(home, { stopped = true }).onRefresh()
        waitFor { stopped }
        assertEquals(10, page(0)!!.adapter.data.size)
        assertTrue(page(0)!!.adapter.data.none { it.id == "t111" })
    }
}
