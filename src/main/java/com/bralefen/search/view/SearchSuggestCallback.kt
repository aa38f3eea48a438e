package com.bralefen.search.view

/** What the suggestion list tells the search screen, and the keyword it asks it for. */
interface SearchSuggestCallback {
    fun onKeywordEmpty()

    fun onSuggestResponse()

    fun onSuggestShown()

    fun getKeyword(): String
}
