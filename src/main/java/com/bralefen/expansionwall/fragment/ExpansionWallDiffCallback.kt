/*
 * Supplies DiffUtil with the old and new ExpansionWallItem lists so it can work out list changes.
 * Rows are matched by id first, and only matched rows then have their contents compared.
 */
package com.bralefen.expansionwall.fragment

import androidx.recyclerview.widget.DiffUtil
import com.bralefen.expansionwall.entity.ExpansionWallItem

class ExpansionWallDiffCallback(
    private val oldItems: List<ExpansionWallItem>,
    private val newItems: List<ExpansionWallItem>
) : DiffUtil.Callback() {

    /**
     * Both sizes are read once when the callback is built, so neither list may change length while
     * the diff runs.
     */
    private val oldSize = oldItems.size
    private val newSize = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //比较对象
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Rows with the same id count as one item even if other fields differ, so DiffUtil can
        // report a change instead of a remove plus an insert.
        return oldItem.id == newItem.id
    }

    override fun getOldListSize(): Int {
        return oldSize
    }

    override fun getNewListSize(): Int {
        return newSize
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //比较对象
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Only called for pairs that already share an id; false here marks the row as changed.
        return oldItem == newItem

    }

}
