/*
 * Page size, offset, user id and already shown items for a dynamic feed request, where
 * currentFeeds drives the load-more dedup in MyDynamicFeedUseCase.
 */
package com.bralefen.home.channels.hot

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MyDynamicFeedParams(
    val num: String = DEFAULT_NUM,
    val offset: String? = null,
    val uid: String? = null,
    @Transient
    val currentFeeds:List<String>? = listOf()
) : Parcelable, BaseRequestParams {
    /**
     * A null or blank offset counts as a first load, so " " gives false.
     */
    fun isLoadMore(): Boolean = offset?.isNotBlank() == true

    companion object {
        const val DEFAULT_NUM = "10"
    }
}
