package com.bralefen.live.commnet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading

/**
 * The state of a panel that loads its content: loading shows a progress view over the panel, an
 * error shows the error view whose retry button (or the view itself) calls the retry listener, and
 * content hides both.
 */
class CommentStatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val loadingView = ViewLoading(context)
    private val errorView = ViewError(context)
    private var retryListener: (() -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val retry = View.OnClickListener { retryListener?.invoke() }
        errorView.setOnClickListener(retry)
        errorView.retryView.setOnClickListener(retry)
        showContent()
    }

    fun setOnRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    fun showLoading() {
        visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
    }

    fun showError() {
        visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    fun showContent() {
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        visibility = View.GONE
    }
}
