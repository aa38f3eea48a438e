package com.bralefen.live.guesslike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bralefen.R

/**
 * The title row of the followed rooms in the guess-you-like list: the section title and, when the
 * item asks for it, a refresh button that tells the [Listener].
 */
class MyFollowTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val refreshView: TextView
    private var refreshListener: Listener? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_my_follow_title, this)
        titleView = findViewById(R.id.my_follow_title)
        refreshView = findViewById(R.id.my_follow_refresh)
        refreshView.setOnClickListener { refreshListener?.onRefreshClick() }
    }

    fun bindTitle(title: String, showRefresh: Boolean) {
        titleView.text = title
        refreshView.isVisible = showRefresh
    }

    fun setRefreshListener(listener: Listener?) {
        refreshListener = listener
    }

    interface Listener {
        fun onRefreshClick()
    }
}
