package com.bralefen.bean

/**
 * feed实体列表类
 */
data class FeedListWrapper<T>(
    val more: Boolean,
    val offset: String?,
    val data: T
)
