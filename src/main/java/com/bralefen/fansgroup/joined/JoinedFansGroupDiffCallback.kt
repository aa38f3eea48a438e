/*
 * Tells DiffUtil how two JoinedItem lists differ. Both identity and content checks use equals, so
 * for data classes any changed field marks the item as a different item rather than an updated
 * one.
 */
package com.bralefen.fansgroup.joined

import androidx.recyclerview.widget.DiffUtil

class JoinedFansGroupDiffCallback(
    oldList: List<JoinedItem>,
    newList: List<JoinedItem>
) : DiffUtil.Callback() {
    private val oldList: List<JoinedItem> = oldList
    private val newList: List<JoinedItem> = newList
    /**
     * Sizes are captured at construction, so the lists must not change while the diff runs.
     */
    private val oldSize = oldList.size
    private val newSize = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }

    override fun getNewListSize(): Int {
        return newSize
    }

    override fun getOldListSize(): Int {
        return oldSize
    }
}
