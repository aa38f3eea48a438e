/*
 * Drives a three-column grid of room group cards and tracks which one is selected. `setUp`
 * installs the adapter and submits the first item list. A card click flows from the view holder to
 * `clickListener`, which stores the position, reports it through `onSelect` and resubmits a
 * rebuilt list. In that list only the selected index gets its own background and selected icon.
 */
package com.bralefen.personparty.dialog

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.personparty.info.PersonalPrepareInfoV2
import com.bralefen.resources.utils.Resource

class TypeRvHelper(
    private val typeRv: RecyclerView,
    val roomGroupList: List<PersonalPrepareInfoV2.RoomGroupBean>,
    val onSelect: (Int) -> Unit,
) {
    private val context = typeRv.context
    /**
     * Stays -1 until `setUp` or a click sets it. Outside code can read it but not write it.
     */
    var selectedPosition = -1
        private set
    private val defaultBgColor = Color.parseColor("#f6f8f9")
    /**
     * Adds 10dp on the left, right and bottom of each card and none on top.
     */
    private val roomTypeItemDecoration = object : RecyclerView.ItemDecoration() {
        private val left = Resource.dpToPx(10)
        private val right = Resource.dpToPx(10)
        private val bottom = Resource.dpToPx(10)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(
                left, 0, right, bottom,
            )
        }
    }
    private val clickListener = object : PersonalRoomTypeViewHolder.OnTypeClickListener {
        override fun onTypeClick(position: Int) {
            selectedPosition = position
            onSelect(position)
            // Rebuilding the list from scratch gives the newly selected and the previously
            // selected items new values, so the diff redraws both cards.
            adapter.submitList(roomGroupList.createItems(selectedPosition))
        }
    }
    /**
     * Declared after `clickListener`, but only read when a click happens, which is after
     * construction has finished.
     */
    private val adapter: PersonalRoomTypeAdapter = PersonalRoomTypeAdapter(clickListener)

    /**
     * Example: with three groups and `selectPosition` 1, index 1 gets its parsed `background`, or
     * red if parsing fails, plus `icon`. Indexes 0 and 2 get the default gray and
     * `unselected_icon`. A null icon becomes an empty string.
     */
    fun List<PersonalPrepareInfoV2.RoomGroupBean>.createItems(
        selectPosition: Int
    ): List<PersonalRoomTypeItem> {
        return mapIndexed { index, roomGroup ->
            val isSelect = index == selectPosition
            val bgColor = if (isSelect) {
                val colorRes = roomGroup.background
                kotlin.runCatching { Color.parseColor(colorRes) }.getOrNull() ?: Color.RED
            } else {
                this@TypeRvHelper.defaultBgColor
            }
            val iconUrl = (if (isSelect) {
                roomGroup.icon
            } else {
                roomGroup.unselected_icon
            }) ?: ""
            val colId = roomGroup.content
            PersonalRoomTypeItem(colId, iconUrl, bgColor)
        }
    }

    fun setUp(selectedTypePos: Int) {
        selectedPosition = selectedTypePos
        val layoutMgr = GridLayoutManager(context, 3)
        typeRv.adapter = adapter
        typeRv.layoutManager = layoutMgr
        // Removing the animator drops the default change animation when a resubmitted list changes
        // card colors.
        typeRv.itemAnimator = null
        // Each call adds another decoration, so calling `setUp` twice doubles the offsets.
        typeRv.addItemDecoration(roomTypeItemDecoration)
        adapter.submitList(roomGroupList.createItems(selectedTypePos))
    }
}
