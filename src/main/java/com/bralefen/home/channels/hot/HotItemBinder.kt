/*
 * Contract for filling a holder from a list position and HotItem.
 */
package com.bralefen.home.channels.hot

interface HotItemBinder {
    fun bind(position: Int, item: HotItem)
}
