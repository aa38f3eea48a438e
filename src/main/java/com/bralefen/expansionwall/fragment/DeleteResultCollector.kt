/*
 * Handles delete results emitted as nullable Booleans: null is skipped, true or false shows a
 * toast, and only true puts the fragment back into its no-category layout with 55dp top padding,
 * reset state and the loading view shown.
 */
package com.bralefen.expansionwall.fragment

import android.view.View
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.FlowCollector

class DeleteResultCollector(
    private val fragment: ExpansionWallListFragment
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        // A null emission carries no result, so neither the toast nor any layout change happens.
        if (value == null) return

        ToastUtils.showToast(
            fragment.requireContext(),
            if (value) "删除成功" else "删除失败"
        )

        if (value) {
            // 删除成功后回到没有分类时的布局
            fragment.listWrapper?.getRecyclerView()?.apply {
                val top = Resource.dpToPx(55)
                setPadding(this.paddingLeft, top, this.paddingRight, this.paddingBottom)
            }
            fragment.resetState()
            fragment.loadingLayout?.visibility = View.VISIBLE
            fragment.composeView?.visibility = View.GONE
            fragment.tipLayout?.visibility = View.GONE
        }
    }
}
