/*
 * Builds the home screen list from a mixed list of banner, quick-link and category entries. Each
 * entry's class maps to view type 0, 1 or 2, and the matching layout and holder are inflated for
 * it. Every bind creates fresh child content: a banner pager, one or two quick-link grids, or a
 * category layout fed with the entry's data. The most recently created quick-link and category
 * holders are kept in public fields. Whether the second quick-link grid is shown depends on
 * AppState flags, the app config and the current user's activation.
 */
package com.qb.camera.module.home.adapter

import entity.HomeBannersEntity
import entity.HomeCategoriesEntity
import entity.HomeQuickLinksEntity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import state.AppState
import com.qb.camera.module.home.adapter.holder.BannerViewHolder
import com.qb.camera.module.home.adapter.holder.CategoryViewHolder
import com.qb.camera.module.home.adapter.holder.QuickLinkViewHolder
import com.qb.camera.module.home.model.bean.UserEntity
import com.tuopu.xpxja.R
import listener.BannerClickListener

class MultiTypeAdapter(val dataSet: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These hold the latest holder created for each type. Before a row of that type has been
     * created, categoryHolder is null and reading quickLinkHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var quickLinkHolder: QuickLinkViewHolder
    var categoryHolder: CategoryViewHolder? = null

    /**
     * Any entry that is neither a banner nor a quick-link becomes type 2 and is cast to
     * HomeCategoriesEntity when bound. So dataSet must hold only these three entity types, or
     * binding throws ClassCastException.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            dataSet[position] is HomeBannersEntity -> {
                0
            }
            dataSet[position] is HomeQuickLinksEntity -> {
                1
            }
            else -> 2
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i("kzhu", "onCreateViewHolder viewType: $viewType")
        return when (viewType) {
            0 -> {
                BannerViewHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.layout_home_header,
                        viewGroup,
                        false
                    )
                )
            }

            1 -> {
                // This field is overwritten on every creation. With several quick-link rows it
                // refers to the last holder created, not necessarily the one on screen.
                quickLinkHolder = QuickLinkViewHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.layout_home_header_quicklink,
                        viewGroup,
                        false
                    )
                )
                quickLinkHolder
            }

            else -> {
                categoryHolder = CategoryViewHolder(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.layout_home_category,
                        viewGroup,
                        false
                    )
                )
                // The !! cannot fail here, because the field was assigned just above.
                categoryHolder!!
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i("kzhu", "onBindViewHolder pos: $position")
        if (holder is BannerViewHolder) {
            val bannerItem: HomeBannersEntity = dataSet[position] as HomeBannersEntity
            // A new banner adapter is made on every bind. The adapter and loop options are set
            // before create(), and the pages are supplied last through refreshData.
            val mHomeBannerAdapter = HomeBannerAdapter()
            holder.bannerViewPager.apply {
                setAdapter(mHomeBannerAdapter)
                setCanLoop(true)
                setAutoPlay(true)
                setIndicatorVisibility(View.GONE)
                create()

                /*banner item click*/
                setOnPageClickListener(
                    BannerClickListener(
                        bannerItem,
                        holder,
                        1
                    )
                )

                refreshData(bannerItem.data)
            }

        } else if (holder is QuickLinkViewHolder) {
            val quickLinksItem: HomeQuickLinksEntity = dataSet[position] as HomeQuickLinksEntity
            // The first grid uses data and the second uses data2, both taken from the same
            // HomeQuickLinksEntity.
            val adapter = HomeQuickLinkAdapter(quickLinksItem.data)
            holder.quickLinkRecyclerView.adapter = adapter

            // The second row is hidden when the config hides it and the user has no valid activation
            val hidden = if (!AppState.showAllFeatures) {
                // appConfig is read with !!, so the config must already be loaded in AppState when
                // a quick-link row is bound, unless showAllFeatures is true.
                if (AppState.appConfig!!.hidden) {
                    val user: UserEntity? = AppState.user
                    // Example: a user who is not expired but fails compareActivationVersion gives
                    // !(true && true && false) = true, so the row is hidden. With no user the row
                    // is hidden as well.
                    !(user != null && !user.isExpired && user.compareActivationVersion)
                } else {
                    false
                }
            } else {
                false
            }
            if (hidden) {
                // When the row is hidden, no adapter is attached to the second grid.
                holder.quickLinkSecondRecyclerView.visibility = View.GONE
            } else {
                holder.quickLinkSecondRecyclerView.adapter = HomeQuickLink2Adapter(quickLinksItem.data2)
            }
        } else if (holder is CategoryViewHolder) {
            val categoriesItem: HomeCategoriesEntity = dataSet[position] as HomeCategoriesEntity
            // The entry's data is passed to the category layout through add on each bind. The
            // categoryHolder field lets outside code reach the same layout.
            holder.homeMasterplateLayout.add(categoriesItem.data)
        }
    }

    override fun getItemCount() = dataSet.size

}
