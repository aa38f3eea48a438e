package com.bralefen.home.channels.hot

import android.view.View

/**
 * A holder of the older hot list whose view plays video: the list hands it each [HotItem] through
 * [bind], which binds it by [bindItem].
 */
abstract class HotViewPlayVideoHolder(itemView: View) : HotViewHolderDeprecated(itemView), HotItemBinder {

    abstract fun bindItem(position: Int, item: HotItem)

    override fun bind(position: Int, item: HotItem) {
        bindItem(position, item)
    }
}
