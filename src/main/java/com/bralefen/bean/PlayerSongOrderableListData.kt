/*
 * Same paged list shape without BaseBean; target_uid is Int here and items are
 * PlayerSongOrderableItemBean.
 */
package com.bralefen.bean

class PlayerSongOrderableListData {
    var num: Int = 0
    var offset: Int = 0
    var total: Int = 0
    var target_uid: Int = 0
    var more: Boolean = false
    var tab: String? = ""
    var request_permission_text: String? = ""
    var list: List<PlayerSongOrderableItemBean>? = null
}
