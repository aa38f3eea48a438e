package com.bralefen.home.channels.hot

import android.os.Parcelable
import com.bralefen.bean.feed.BaseFeed
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * What the hot (and category) feed list asks for: the tab's request [tag] and [type], the paging
 * [offset] the server returned last (null or empty for the first page), the page size, and the
 * feeds already on screen, so that a next page can leave out what is already shown.
 * [isAuto] marks a refresh the app started by itself; [isCache] asks for the prefetched answer.
 */
@Parcelize
data class HotFeedParams(
    val tag: String = "",
    val type: String = "",
    val offset: String? = null,
    val pageCount: Int = DEFAULT_PAGE_COUNT,
    val currentFeeds: List<BaseFeed> = emptyList(),
    val isAuto: Boolean = false,
    val isCache: Boolean = false,
) : Parcelable {

    /** A page after the first one. */
    @IgnoredOnParcel
    val isLoadMore: Boolean
        get() = !offset.isNullOrEmpty()

    /** The relateids of the feeds already shown, comma separated, for the server to skip. */
    @IgnoredOnParcel
    val real_feeds: String
        get() = currentFeeds.mapNotNull { it.relateid }.joinToString(",")

    @IgnoredOnParcel
    val isRefresh: Boolean
        get() = !isLoadMore

    companion object {
        const val DEFAULT_PAGE_COUNT = 20
    }
}
