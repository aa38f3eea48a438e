/*
 * Parcelable paging parameters for a dynamic collection request: num defaults to "10", and a
 * non-blank offset marks a follow-up page.
 */
package com.bralefen.home.channels.hot

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DynamicCollectionFeedParams(
    val num: String = DEFAULT_NUM,
    val offset: String? = null,
    val more: Boolean? = true,
    val scene: String? = null,
    val collection_id: String? = null,
    @Transient
    val currentFeeds: List<String>? = emptyList(),
) : BaseRequestParams, Parcelable {
    /**
     * Example: an offset of "20" gives true, while null, "" or " " give false.
     */
    fun isLoadMore() = !offset.isNullOrBlank()

    companion object {
        const val DEFAULT_NUM = "10"
    }
}
