package com.bralefen.bean

/**
 * 主播关系信息
 */
data class AnchorRelationInfo(
    val relationId: String,
    val level: Int,
    val relationName: String?,
    val relationLogo: String?,
    val relationBgColor: String?
)
