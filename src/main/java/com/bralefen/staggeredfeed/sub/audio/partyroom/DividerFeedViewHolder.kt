/*
 * Shows a DividerFeed as a full-width title row with 3dp bottom padding set once in init; the
 * listener argument is ignored and the Listener interface declares nothing.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.DividerFeed
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.utils.DisplayUtils

class DividerFeedViewHolder(
    view: ConstraintLayout,
    @Suppress("UNUSED_PARAMETER") listener: Listener?,
) : PartyRoomViewHolder<DividerFeed>(view) {

    private val rootView = view

    init {
        val bottomMargin = DisplayUtils.dpToPx(3f)
        view.setPadding(0, 0, 0, bottomMargin)
    }

    fun bind(item: DividerFeed, position: Int) {
        setFullSpan(rootView)
        // Binding only happens when the view is a LinearDividerTitleView, which is what the
        // adapter creates; any other view stays blank.
        if (rootView is LinearDividerTitleView) {
            rootView.bind(item)
        }
    }

    interface Listener
}
