package com.bralefen.main.feed.rlw

/** What a page does to the list: replace it, add to its end, or swap in a diffed list. */
enum class PageListType {
    REFRESH,
    APPEND,
    DIFF
}
