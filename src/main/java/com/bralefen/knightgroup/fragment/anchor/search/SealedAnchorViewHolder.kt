/*
 * Sealed base for the RecyclerView holders of search hits. Each subclass fills its view from one
 * SealedAnchorSearch in bind.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class SealedAnchorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(model: SealedAnchorSearch)
}
