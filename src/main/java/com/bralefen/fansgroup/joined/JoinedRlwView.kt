/*
 * Extends the list wrapper with a caller-supplied empty view that replaces the default one. Each
 * state change calls the parent first and then adjusts visibility: showEmpty shows the custom
 * view, while error, loading and content hide it. The default empty view is hidden in every case,
 * so only the custom view appears, if one is set.
 */
package com.bralefen.fansgroup.joined

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.main.feed.RecyclerListViewWrapper

class JoinedRlwView<H, F> : RecyclerListViewWrapper<H, F> {

    private var emptyView: View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, deferStyleAttr: Int) : super(
        context,
        attrs,
        deferStyleAttr
    )

    /**
     * With null, the empty state shows nothing, since the default view stays hidden.
     */
    fun setEmptyView(view: View?) {
        emptyView = view
    }

    override fun showEmptyView() {
        defaultEmptyView.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        defaultEmptyView.visibility = View.GONE
        emptyView?.visibility = View.GONE
    }

    /**
     * The parent runs first, so the visibility set here overrides whatever it set.
     */
    override fun showEmpty() {
        super.showEmpty()
        showEmptyView()
    }

    override fun showError() {
        super.showError()
        hideEmptyView()
    }

    override fun showLoading() {
        super.showLoading()
        hideEmptyView()
    }

    override fun showContent() {
        super.showContent()
        hideEmptyView()
    }
}
