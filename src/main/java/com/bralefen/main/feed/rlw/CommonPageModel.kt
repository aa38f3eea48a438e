package com.bralefen.main.feed.rlw

/**
 * One loaded page of a paged list as a use case hands it back: whether a next page follows
 * ([more]), the offset that asks for it ([offset]) and the page's items.
 */
class CommonPageModel<T>(val more: Boolean, val offset: String?, private val list: List<T>) {

    fun getItems(): List<T> = list
}
