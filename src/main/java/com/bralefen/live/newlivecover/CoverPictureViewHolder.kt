/*
 * Builds the list cell for a CoverPicture. create inflates the picture layout, sizes it to a
 * square of the given width, and wraps it in a holder that shares the adapter's listener. Binding
 * comes from the base holder, which the adapter calls with its check-all, old and live-end flags.
 */
package com.bralefen.live.newlivecover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.R

class CoverPictureViewHolder private constructor(
        view: View,
        listener: LiveCoverAdapter.Listener,
        private val checkAll: Boolean
) : AbstractLiveCoverViewHolder<CoverPicture>(view, listener) {

    /**
     * Clickability follows the flag passed in, unlike the add tile, which stays clickable in every
     * case.
     */
    override fun setClickEnabled(clickEnable: Boolean) {
        itemView.isClickable = clickEnable
    }

    companion object {

        private val layoutRes = R.layout.item_live_cover_picture

        @JvmStatic
        fun getLayoutRes() = layoutRes

        fun create(parent: ViewGroup,
                   listener: LiveCoverAdapter.Listener,
                   checkAll: Boolean,
                   width: Int): CoverPictureViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutRes(), parent, false)
            // Items are square: the height follows the given width.
            view.layoutParams?.apply {
                this.width = width
                this.height = width
                view.layoutParams = this
            }
            return CoverPictureViewHolder(view, listener, checkAll)
        }
    }
}
