/*
 * Adds an optional caller-supplied empty view to the list wrapper. Each state override runs the
 * parent first: loading then shows the supplied view, while content, error and empty hide it. Both
 * helpers set the default empty view to GONE.
 */
package com.bralefen.bossclub.joined

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.main.feed.RecyclerListViewWrapper

class JoinedRlwView<H, F>: RecyclerListViewWrapper<H, F> {

    private var emptyView: View? = null

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, deferStyleAttr: Int): super(context, attrs, deferStyleAttr)

    override fun showLoading() {
        super.showLoading()
        showEmptyView()
    }

    override fun showContent() {
        super.showContent()
        hideEmptyView()
    }

    override fun showError() {
        super.showError()
        hideEmptyView()
    }

    override fun showEmpty() {
        super.showEmpty()
        hideEmptyView()
    }

    /**
     * Passing null leaves only the default empty view to be hidden.
     */
    fun setEmptyView(view: View?) {
        emptyView = view
    }

    fun hideEmptyView() {
        defaultEmptyView.visibility = View.GONE
        emptyView?.visibility = View.GONE
    }

    override fun showEmptyView() {
        defaultEmptyView.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }
}
