package com.bralefen.home.channels.hot

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * What the list of a user's works asks for: page size, the offset of the next page (null or empty
 * for the first page), the user, and the relateids already shown (not kept across a restore).
 */
@Parcelize
data class WorkFeedParams(
    val num: String = DEFAULT_NUM,
    val offset: String? = null,
    val uid: String? = null,
    @IgnoredOnParcel
    val currentFeeds: List<String>? = emptyList()
) : Parcelable, BaseRequestParams {

    @IgnoredOnParcel
    val isLoadMore: Boolean
        get() = !offset.isNullOrEmpty()

    companion object {
        const val DEFAULT_NUM = "10"
    }
}
