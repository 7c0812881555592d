/*
 * Builds the home list and fills it from one home-data request. The reply becomes three rows, in
 * order: banners, quick links and categories. The swipe listener is given a lambda that ends the
 * refresh indicator.
 */
package com.qb.camera.module.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiResponse
import app.ui.common.ListenerAdapter
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.home.adapter.MultiTypeAdapter
import com.tuopu.xpxja.R
import entity.HomeBannersEntity
import entity.HomeCategoriesEntity
import entity.HomeEntity
import entity.HomeQuickLinksEntity
import network.HttpClient
import network.applySchedulers

/** The home feed: banners, quick links and the category block; pulling refreshes the shown page. */
class HomeFragment : Fragment(R.layout.fragment_home) {
    /**
     * The adapter outlives the view, so its rows survive a view rebuild until the next reply
     * clears them.
     */
    val adapter = MultiTypeAdapter(ArrayList())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        view.findViewById<RecyclerView>(R.id.homeRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        swipeRefresh.setOnRefreshListener(ListenerAdapter(this, { swipeRefresh.isRefreshing = false }))
        // The request is made once each time the view is created.
        HttpClient.instance.getHomeData().applySchedulers().subscribe(object : BaseObserver<ApiResponse>() {
            override fun onNext(t: ApiResponse) {
                val home = t.dataAs(HomeEntity::class.java)
                // Clearing first means a repeated reply replaces the rows instead of adding three
                // more.
                adapter.dataSet.clear()
                adapter.dataSet.add(HomeBannersEntity(home.banners))
                adapter.dataSet.add(HomeQuickLinksEntity(home.quickLinks, home.quickLinks2))
                adapter.dataSet.add(HomeCategoriesEntity(home.categories))
                // One full notify, since every row may have changed.
                adapter.notifyDataSetChanged()
            }
        })
    }
}
