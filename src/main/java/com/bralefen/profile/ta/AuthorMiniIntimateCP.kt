/*
 * Pairs cpInfo with userInfo under one relation name, with per-side avatar border colors and a
 * styled middle icon.
 */
package com.bralefen.profile.ta

import androidx.annotation.Keep

@Keep
data class AuthorMiniIntimateCP(
    val relationName: String?,
    val leftBorderColor: String?,//左侧头像边框色
    val rightBorderColor: String?,//右侧头像边框色
    val relationIcon: String?,//中间按钮icon
    val backgroundColor: String?,//中间按钮背景色
    val cpInfo: RelationUserInfo?,
    val userInfo: RelationUserInfo?,
)
