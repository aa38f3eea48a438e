package com.bralefen.search

/** What a search box tells its screen. */
interface CallBack {
    /** The cancel button: the search is left. */
    fun onCancel()

    /** A keyword is searched (the keyboard's search key or a picked suggestion). */
    fun onSearch(keyword: String)

    /** The clear button emptied the box. */
    fun onInputCleared()

    /** The box became empty by typing. */
    fun onInputEmpty()
}
