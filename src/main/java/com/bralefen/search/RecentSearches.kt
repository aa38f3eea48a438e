package com.bralefen.search

/** The stored recent search words, as the recent-search list reads and edits them. */
interface RecentSearches {
    fun getWords(): List<String>

    fun remove(word: String)

    fun clear()
}
