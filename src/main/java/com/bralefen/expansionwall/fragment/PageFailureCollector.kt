/*
 * Turns page-failure events into completion calls on the fragment's list wrapper. The list wrapper
 * is chosen by failure type: a refresh failure completes the refresh, and an append failure
 * completes the load-more, each with no data and both flags false.
 */
package com.bralefen.expansionwall.fragment

import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageListType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Desc: 处理失败事件
 */
internal class PageFailureCollector(
    private val fragment: ExpansionWallListFragment
) : FlowCollector<PageFailure> {

    override suspend fun emit(value: PageFailure) {
        handlePageFailure(value)
    }

    /**
     * The when statement covers all three PageListType values, so each failure type has an
     * explicit branch.
     */
    private fun handlePageFailure(pageFailure: PageFailure) {
        when (pageFailure.type) {
            PageListType.REFRESH -> {
                fragment.getListWrapper()?.refreshComplete(null, false, false)
            }

            PageListType.APPEND -> {
                fragment.getListWrapper()?.loadMoreComplete(null, false, false)
            }

            // Diff failures leave the list wrapper untouched.
            PageListType.DIFF -> {
                // Do nothing
            }
        }
    }
}
