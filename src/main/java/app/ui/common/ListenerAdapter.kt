/*
 * One object serves two roles, and owner and argument are cast when each event arrives. As an item
 * click listener it expects a PayWayAdapter and a ChoosePayActivity; as a refresh listener it
 * expects a HomeFragment and a completion callback. Any other types fail with a ClassCastException
 * at the first event.
 */
package app.ui.common

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qb.camera.module.home.adapter.PayWayAdapter
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.HomeFragment
import com.qb.camera.module.home.ui.MasterplateItemFragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View

class ListenerAdapter(val owner: Any, val argument: Any) : OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val owner = owner as PayWayAdapter
        val argument = argument as ChoosePayActivity

        // Saving the old selection before overwriting it lets both the new row and the previous
        // row redraw; for example, moving from row 1 to row 3 refreshes rows 3 and 1.
        owner.lastPosition = owner.selectedPosition
        owner.selectedPosition = position
        owner.notifyItemChanged(position)
        owner.notifyItemChanged(owner.lastPosition)
        argument.selectedPayWay = owner.getItem(position)
    }

    override fun onRefresh() {
        val owner = owner as HomeFragment
        val argument = argument as () -> Unit

        val categoryViewHolder = owner.adapter.categoryHolder
        if (categoryViewHolder != null) {
            val layout = categoryViewHolder.homeMasterplateLayout
            val currentItem = layout.viewPager.currentItem
            // finds the fragment of the current page by its tag
            val fragment = (layout.context as FragmentActivity).supportFragmentManager
                .findFragmentByTag("f$currentItem")
            // When the current page's fragment is found, it takes over the callback and reloads
            // its data. Otherwise the callback runs at once, so it is handed off or called on
            // every path.
            if (fragment is MasterplateItemFragment) {
                fragment.onRefreshComplete = argument
                fragment.refreshData(true)
                return
            }
        }
        argument()
    }
}
