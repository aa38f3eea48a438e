/*
 * Backs a RecyclerView with a list of SealedAnchorSearch items and picks a holder for each
 * subtype: view type 1 for AnchorSearch and 2 for AnchorSearchV2. The Listener is handed to every
 * holder it creates, so row clicks reach whoever owns the adapter.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class KnightAnchorSearchAdapter(private val listener: Listener) :
    RecyclerView.Adapter<SealedAnchorViewHolder>() {

    /**
     * Empty until setAnchors is called, so the item count starts at zero.
     */
    private var anchors: List<SealedAnchorSearch> = emptyList()

    interface Listener {
        fun onItemClick(view: View, searchItem: SealedAnchorSearch)

        fun onAddClick(view: View, searchItem: SealedAnchorSearch)
    }

    override fun getItemCount(): Int {
        return anchors.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any other subtype maps to -1. onCreateViewHolder falls back to an AnchorViewHolder for
        // it, and that holder's bind then returns without filling the views.
        return when (val sealedAnchorSearch = anchors[position]) {
            is AnchorSearch -> 1
            is AnchorSearchV2 -> 2
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SealedAnchorViewHolder {
        return when (viewType) {
            1 -> {
                val viewHolder = AnchorViewHolder.create(parent, listener)
                viewHolder
            }
            2 -> {
                val viewHolderV2 = AnchorViewHolderV2.create(parent, listener)
                viewHolderV2
            }
            else -> AnchorViewHolder.create(parent, listener)
        }
    }

    override fun onBindViewHolder(holder: SealedAnchorViewHolder, position: Int) {
        holder.bind(anchors[position])
    }

    /**
     * Keeps the given list by reference and redraws every row; there are no item-level change
     * notifications.
     */
    fun setAnchors(anchors: List<SealedAnchorSearch>) {
        this.anchors = anchors
        notifyDataSetChanged()
    }
}
