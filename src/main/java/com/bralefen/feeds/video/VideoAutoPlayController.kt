// Written for the build: the first commit lacks it. Watches a feed list's scrolling: each time the
// list comes to rest its auto-play listener is told (the list then picks what to play). It holds
// no player of its own, so a recycled row leaves it nothing to release.
package com.bralefen.feeds.video

import androidx.recyclerview.widget.RecyclerView

class VideoAutoPlayController : RecyclerView.OnScrollListener() {
    private var onAutoPlay: (() -> Unit)? = null

    fun setOnAutoPlayListener(listener: () -> Unit) {
        onAutoPlay = listener
    }

    /** setOnAutoPlayListener under the name the topic page calls. */
    fun setOnPlayListener(listener: () -> Unit) = setOnAutoPlayListener(listener)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) onAutoPlay?.invoke()
    }

    fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }
}
