package com.bralefen.game.entity

import androidx.annotation.Keep

/**
 * 弹幕消息展示model
 */
@Keep
data class BarragesItem(
    val id: String?,
    val uid: Int,
    val nickname: String?,
    val avatar: String?,
    val content: String?,
    val fake: Int,
    val me: Int
)
