package com.bralefen.expansionwall.interfaces

import com.bralefen.expansionwall.entity.ExpansionWallItem

// 定义一个接口，用于传递点击事件
interface ItemViewClickListener {
    fun onPublishClick()
    fun onMoreClick()
    fun onDeclareClick(declareId:Int)
    fun onCategoryClick(categoryId:Int,uid:Int)
    /**
     * roomId is nullable, so implementations must handle a click without a room.
     */
    fun onRoomClick(roomId:Int?,uid:Int)
    fun onEditClick()
    /** A long press on an item's card; the item may be null before its first bind. */
    fun onItemLongClick(item: ExpansionWallItem?) {}
}
