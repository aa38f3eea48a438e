/*
 * Search result that also carries a result type and a live id; AnchorViewHolderV2 hides its live
 * tag when the id is empty or "0".
 */
package com.bralefen.knightgroup.fragment.anchor.search

class AnchorSearchV2(
    val type: String,
    val liveId: String,
    avatar: String,
    name: String,
    isTopAnchor: Boolean,
    id: String
) : SealedAnchorSearch(avatar, name, isTopAnchor, id) {
    companion object {
        const val TYPE_LOVE_AUCHOR_ROOM = "PUBLIC_ROOM"//交友房间
        const val TYPE_LOVE_AUCHOR_AUTHOR = "AUTHOR"//主播
    }
}
