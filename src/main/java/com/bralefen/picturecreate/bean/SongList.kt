/*
 * Holds one page of songs with a total count, offset and more-pages flag.
 */
package com.bralefen.picturecreate.bean

import androidx.annotation.Keep

@Keep
data class SongList (
    val list: List<SongItem>,//歌单列表
    val total: Int,//总数
    val offset: Int,//偏移--位置
    val more: Boolean//是否有更多--翻页/滚动
)
