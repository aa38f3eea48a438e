package com.bralefen.bean

/**
 * 有效期信息
 *
 */
data class VipCardInfo(
    val expireText: String?,
    // 到期时间颜色
    val color: String?,
    val icon:String?,
)
