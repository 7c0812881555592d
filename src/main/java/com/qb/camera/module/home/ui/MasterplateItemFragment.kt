/*
 * Lists one category's templates in pages of ten. page is the next page to ask for; a reply for
 * page 1 replaces the list, any other page appends, and page then moves past the one asked for. A
 * tap logs an analytics event and posts an OpenTemplateEvent, which MainActivity handles.
 * onRefreshComplete, when set, runs once after the next reply or failure.
 */
package com.qb.camera.module.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiResponse
import app.click.Analytics
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.home.adapter.TempleteAdapter
import entity.TemplatePage
import event.OpenTemplateEvent
import network.HttpClient
import network.applySchedulers
import org.greenrobot.eventbus.EventBus

/** One category's templates, a page at a time, with load more; a tap opens the template. */
class MasterplateItemFragment : Fragment() {
    val adapter = TempleteAdapter(ArrayList())
    var onRefreshComplete: (() -> Unit)? = null
    private var page = 1
    /**
     * Set by newInstance; requireArguments throws when a fragment has no arguments.
     */
    private val categoryId get() = requireArguments().getString("categoryId", "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MasterplateItemFragment.adapter
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener { _, _, position ->
            val template = adapter.getItem(position)
            Analytics.track("masterplate_click", template.title)
            EventBus.getDefault().post(OpenTemplateEvent(template.id, categoryId))
        }
        adapter.loadMoreModule.setOnLoadMoreListener { load() }
        refreshData(true)
    }

    fun refreshData(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        load()
    }

    private fun load() {
        // The page is captured at request time, so the reply is handled for the page it asked for
        // even if page changes meanwhile.
        val requested = page
        HttpClient.instance.getTemplates(categoryId, requested, PAGE_SIZE).applySchedulers()
            .subscribe(object : BaseObserver<ApiResponse>() {
                override fun onNext(t: ApiResponse) {
                    val result = t.dataAs(TemplatePage::class.java)
                    if (requested == 1) adapter.setList(result.list) else adapter.addData(result.list)
                    // For example, page 1 replies and page becomes 2; the next load more asks for
                    // 2 and appends, and page becomes 3.
                    page = requested + 1
                    if (result.hasMore) adapter.loadMoreModule.loadMoreComplete() else adapter.loadMoreModule.loadMoreEnd()
                    finishRefresh()
                }

                override fun onError(e: Throwable) {
                    // On failure page stays as it was, so the next load asks for the same page
                    // again.
                    super.onError(e)
                    adapter.loadMoreModule.loadMoreFail()
                    finishRefresh()
                }
            })
    }

    private fun finishRefresh() {
        onRefreshComplete?.invoke()
        // Cleared after running, so one refresh's callback fires only once.
        onRefreshComplete = null
    }

    companion object {
        const val PAGE_SIZE = 10

        fun newInstance(categoryId: String) =
            MasterplateItemFragment().apply { arguments = Bundle().apply { putString("categoryId", categoryId) } }
    }
}
