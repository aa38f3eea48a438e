package com.bralefen.main.feed.linear

import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedListener

/**
 * A [LinearFeedListener] for lists that treat every tap on a row (the row, its text, cover or
 * video, an opened grid cell) alike: each one goes to [onItemClick]. A subclass says what the tap
 * opens; [onItemLongClick] handles nothing unless overridden.
 */
open class LinearFeedListenerImpl @JvmOverloads constructor(
    /** The list's tag (its rank name), where it came from and the page it sits on, for its subclass. */
    val tag: String? = null,
    val fromType: String? = null,
    val fromPage: String? = null
) : LinearFeedListener {

    /** A row of the list was tapped. Nothing by default. */
    open fun onItemClick(baseFeed: BaseFocusFeed?) {
    }

    /** A row was pressed long; true when the press was handled. */
    open fun onItemLongClick(focusData: BaseFocusFeed?, viewClicked: View?): Boolean = false

    override fun onFeedClick(focusFeed: BaseFocusFeed, v: View): Boolean {
        onItemClick(focusFeed)
        return true
    }

    override fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View) {
    }

    override fun onContentClick(focusFeed: BaseFocusFeed, v: View): Boolean {
        onItemClick(focusFeed)
        return true
    }

    override fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int) {
        onItemClick(focusFeed)
    }

    override fun onFeedOpen(focusFeed: BaseFocusFeed, v: View) {
        onItemClick(focusFeed)
    }

    override fun onFocusFeedClick(focusFeed: BaseFocusFeed, v: View, exposurePosition: Int) {
        onItemClick(focusFeed)
    }

    override fun onCoverClick(focusFeed: BaseFocusFeed?, v: View, position: Int) {
        onItemClick(focusFeed)
    }

    override fun onFocusFeedClick(feed: BaseFocusFeed) {
        onItemClick(feed)
    }
}
