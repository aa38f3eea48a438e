/*
 * Applies each emitted page of expansion-wall items to the fragment's list. Refresh and append
 * pages complete the matching list-wrapper operation with the page data, a true flag and the
 * page's hasMore. Diff pages update the adapter directly.
 */
package com.bralefen.expansionwall.fragment

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Desc: 处理分页列表回调
 */
internal class PageListCollector(
    private val fragment: ExpansionWallListFragment
) : FlowCollector<PageList<ExpansionWallItem>> {

    override suspend fun emit(value: PageList<ExpansionWallItem>) {
        handlePageList(value)
    }

    private fun handlePageList(pageList: PageList<ExpansionWallItem>) {
        when (pageList.type) {
            PageListType.REFRESH -> {
                // The loading layout is made visible on refresh only when the fragment was not
                // restored.
                if (!fragment.isRestored) {
                    fragment.loadingLayout?.visibility = View.VISIBLE
                }
                fragment.getListWrapper()?.refreshComplete(pageList.data, true, pageList.hasMore)
            }

            PageListType.APPEND -> {
                fragment.getListWrapper()?.loadMoreComplete(pageList.data, true, pageList.hasMore)
            }

            PageListType.DIFF -> {
                // Non-null diff data is submitted to the adapter. This step is independent of the
                // diff-callback step below.
                pageList.data?.let { list ->
                    fragment.getAdapter()?.submitList(list)
                }

                // The diff is computed and dispatched only when the fragment builds a callback for
                // this page and an adapter exists. If either is null, this step is skipped.
                val diffCallback = fragment.createDiffCallback(pageList)
                val adapter = fragment.getAdapter()
                if (diffCallback != null && adapter != null) {
                    val result = DiffUtil.calculateDiff(diffCallback)
                    result.dispatchUpdatesTo(adapter)
                }
            }
        }
    }
}
