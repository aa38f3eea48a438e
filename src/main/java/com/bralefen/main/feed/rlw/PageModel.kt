package com.bralefen.main.feed.rlw

/**
 * One loaded page of a paged list: its items, whether a next page follows, and the offset that
 * asks for that next page.
 */
interface PageModel<T> {
    val more: Boolean
    val items: List<T>

    fun offset(): String?
}
