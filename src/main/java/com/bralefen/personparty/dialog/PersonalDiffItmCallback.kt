/*
 * DiffUtil callback for room type items that counts two items as the same, and as unchanged, only
 * when all their fields are equal.
 */
package com.bralefen.personparty.dialog

import androidx.recyclerview.widget.DiffUtil

object PersonalDiffItmCallback : DiffUtil.ItemCallback<PersonalRoomTypeItem>() {
    override fun areItemsTheSame(
        oldItem: PersonalRoomTypeItem,
        newItem: PersonalRoomTypeItem
    ): Boolean {
        // Identity is full equality, so an item whose color or icon changes is diffed as a removal
        // plus an insertion, not a change.
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: PersonalRoomTypeItem,
        newItem: PersonalRoomTypeItem
    ): Boolean {
        return oldItem == newItem
    }
}
