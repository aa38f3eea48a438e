/*
 * Snapshot of one square tab: an optional page, loading and failure flags, and revision counters
 * starting at zero; every field has a default.
 */
package com.bralefen.main.exploretag.feeds.container

data class SquareTabState(
    val page: SquareFeedPage? = null,
    val attempted: Boolean = false,
    val initialLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val pageFailed: Boolean = false,
    val revision: Long = 0,
    val headAttemptRevision: Long = 0,
    val headRevision: Long = 0,
    val scrollToTopRevision: Long = 0,
)
