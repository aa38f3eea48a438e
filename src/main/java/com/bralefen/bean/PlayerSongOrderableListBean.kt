/*
 * Paged orderable-song list response built on BaseBean, with offset, total, more flag and
 * target_uid; items are PlayerSongOrderableItem.
 */
package com.bralefen.bean

import com.lidroid.xutils.BaseBean

class PlayerSongOrderableListBean : BaseBean() {
    var num: Int = 0
    var offset: Int = 0
    var total: Int = 0
    var more: Boolean = false
    var tab: String? = ""
    var target_uid: Long = 0
    var request_permission_text: String? = ""
    var list: List<PlayerSongOrderableItem>? = null
}
