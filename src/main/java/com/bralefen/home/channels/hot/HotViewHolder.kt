package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.staggeredfeed.applyStaggeredLayout

/**
 * A holder of the hot list: binds one [HotItem] at a position (the adapter calls [bind] for every
 * holder that is a [HotItemBinder]). [appearListener], when given, is told when the item comes
 * into view and leaves it.
 */
abstract class HotViewHolder(
    itemView: View,
    protected val appearListener: ViewAppearListener? = null
) : FeedViewHolder(itemView), HotItemBinder {

    /** The holder's item view. */
    @JvmField
    val view: View = itemView

    fun getView(): View = view

    abstract override fun bind(position: Int, item: HotItem)

    /**
     * A recycled view may still carry what an earlier item left on it (hidden, faded, scaled or
     * moved by an animation); binding starts from a plain, visible view.
     */
    protected fun resetView(view: View) {
        view.visibility = View.VISIBLE
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationX = 0f
        view.translationY = 0f
    }

    /** Gives the view the layout of a cell of the staggered grid. */
    protected fun setupItemView(view: View) {
        view.applyStaggeredLayout()
    }
}
