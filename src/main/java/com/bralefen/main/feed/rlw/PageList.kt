package com.bralefen.main.feed.rlw

/**
 * One page of a paged list as a view model hands it to its screen.
 *
 * @param data the page's items (for [PageListType.DIFF] the whole new list)
 * @param hasMore whether a next page follows
 * @param oldList for [PageListType.DIFF], the list that [data] replaces
 */
data class PageList<T>(
    val data: List<T>?,
    val hasMore: Boolean,
    val type: PageListType,
    val oldList: List<T>? = null
)
