package com.bralefen.detail.watch.live

import android.graphics.Rect
import kotlinx.coroutines.flow.Flow

interface LiveWatchContainer {
    fun setWatchFull(isWatchFull: Boolean, position: Int)

    /**
     * May emit null, so collectors must handle a missing rect.
     */
    val rectFlow: Flow<Rect?>

    val position: Int

    val fullStateFlow: Flow<LiveWatchFullState>

    /** Moves the list from the page at [position] to the next one (the room there ended or asked for it). */
    fun moveToNext(isAuto: Boolean, position: Int) {}

    /** Turns the dynamic page at [position] into its author's live room (a dynamic page's go-live). */
    fun switchToLive(isAuto: Boolean, position: Int) {}
}
