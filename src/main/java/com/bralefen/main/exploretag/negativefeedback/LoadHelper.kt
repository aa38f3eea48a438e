package com.bralefen.main.exploretag.negativefeedback

/** The paging of the list whose feeds get negative feedback: whether it can load more, and loading it. */
interface LoadHelper {
    fun canLoadMore(): Boolean

    fun loadMore()
}
