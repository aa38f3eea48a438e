/*
 * Carries the caller's arguments for one dynamic feed page and is Parcelable; currentFeeds, marked
 * @Transient, holds the feed ids the client already shows.
 */
package com.bralefen.home.channels.hot

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * DynamicFeed Params
 */
@Parcelize
data class DynamicFeedParams(
    val num: String = DEFAULT_NUM,
    val offset: String? = null,
    val more: Boolean? = true,
    val scene: String? = null,
    val topicTag: String? = null,
    val author: String? = null,
    @Transient
    val currentFeeds: List<String>? = emptyList()//上拉加载时，前端本地拥有的feed id
) : BaseRequestParams, Parcelable {

    companion object {
        const val DEFAULT_NUM = "40"
    }

    /**
     * Any non-blank offset means a follow-up page.
     */
    fun isLoadMore() = !offset.isNullOrBlank()
}
