/*
 * Builds the list cell for the add tile. create inflates the plus layout at a square size of width
 * by width and wraps it with the adapter's listener.
 */
package com.bralefen.live.newlivecover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.R

class CoverPlusViewHolder private constructor(
        view: View,
        listener: LiveCoverAdapter.Listener
) : AbstractLiveCoverViewHolder<CoverPlusHolder>(view, listener) {

    /**
     * The flag is not read: the add tile stays clickable whether or not check-all mode is on.
     */
    override fun setClickEnabled(isCheckAll: Boolean) {
        itemView.isClickable = true
    }

    companion object {

        fun create(parent: ViewGroup,
                   listener: LiveCoverAdapter.Listener,
                   isCheckAll: Boolean,
                   width: Int): CoverPlusViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_live_cover_plus, parent, false)
            // Items are square: the height follows the given width.
            view.layoutParams?.apply {
                this.width = width
                this.height = width
                view.layoutParams = this
            }
            return CoverPlusViewHolder(view, listener)
        }

    }
}
