package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * A holder of the hot list: binds one [HotItem] at a position (the adapter calls [bind] for every
 * holder that is a [HotItemBinder]). [appearListener], when given, is told when the item comes
 * into view and leaves it.
 */
abstract class HotViewHolder(
    itemView: View,
    protected val appearListener: ViewAppearListener? = null
) : FeedViewHolder(itemView), HotItemBinder {

    abstract override fun bind(position: Int, item: HotItem)
}
