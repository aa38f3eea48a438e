/*
 * Holds one song parsed by Gson; favorite and id read the snake_case keys named in SerializedName,
 * and only isSelect is mutable.
 */
package com.bralefen.picturecreate.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongItem (
    val name: String?,//歌名
    val producer: String?,//歌手
    val avatar: String?,//封面
    val url: String?,//url
    val length: String?,//时长
    @SerializedName("is_favorite")
    val favorite: Boolean?=false,//是否收藏过
    @SerializedName("music_id")
    val id: String?,//音乐ID
    var isSelect: Boolean//选中状态
    )
