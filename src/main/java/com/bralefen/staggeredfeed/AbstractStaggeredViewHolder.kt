package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * Base of the staggered list's own holders (the activity cards, the top carousel): [unbind] lets
 * go of what a bind handed the holder, [onRecycled] is told when the list recycles its view.
 */
abstract class AbstractStaggeredViewHolder(view: View) : FeedViewHolder(view) {

    open fun unbind() {
    }

    open fun onRecycled() {
    }
}
