/*
 * Carries the current watcher count as a Long, defaulting to zero.
 */
package com.bralefen.giftnew.event

data class UpdateCurrentWatchesCount protected constructor(
    private val from: String = "",
    val watches: Long = 0L
) : GiftPanelEvent("")
