/*
 * Wraps a HeadLineView in the older view-holder base; refresh forwards to it.
 */
package com.bralefen.home.channels.hot

import com.bralefen.main.headline.HeadLineView

class HotHeadLineViewHolder(private val mHeadLine: HeadLineView) :
    HotViewHolderDeprecated(mHeadLine) {

    fun refresh() {
        mHeadLine.refresh()
    }

    var isExpanded = false
}
