package com.bralefen.feeds

import android.view.View
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.text.ConstraintTextBtnView

/**
 * Clicks on the rows of the linear feed lists. The rows (live, image, video, text, the text button
 * and the focus grid cells) report here; the list's owner decides what opens.
 */
interface LinearFeedListener : ConstraintTextBtnView.Listener {

    /** A plain row was tapped; true when the tap was handled. */
    fun onFeedClick(focusFeed: BaseFocusFeed, v: View): Boolean

    /** The author's name on a row was tapped. */
    fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View)

    /** The text of a text row was tapped; true when the tap was handled. */
    fun onContentClick(focusFeed: BaseFocusFeed, v: View): Boolean

    /** A video was tapped; [seek] is where playback should start. */
    fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int)

    /** A focus grid cell that is not a video was tapped: its detail opens. */
    fun onFeedOpen(focusFeed: BaseFocusFeed, v: View)

    /** A live row of the focus list was tapped, at [exposurePosition] in its list. */
    fun onFocusFeedClick(focusFeed: BaseFocusFeed, v: View, exposurePosition: Int)

    /** A cover was tapped, at [position] in its list. */
    fun onCoverClick(focusFeed: BaseFocusFeed?, v: View, position: Int)
}
