/*
 * Holds the inflated expired-groups delete row and gives it a click listener that does nothing.
 */
package com.bralefen.fansgroup.joined

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.fansgroup.R

class DeleteExpireViewHolder(private val view: View) : JoinedViewHolder(view) {
    init {
        view.setOnClickListener(::onItemClick)
    }

    companion object {

        val layoutId = R.layout.item_joined_delete_expire

        // Consumes clicks on the item without further action.
        private fun onItemClick(view: View) {
        }
        /**
         * Inflates against the parent for layout params without attaching, since the list attaches
         * the view itself.
         */
        fun create(parent: ViewGroup) = DeleteExpireViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        )
    }
}
