package com.bralefen.home.channels.hot

/** A row of two voice rooms of the hot list, side by side, with the row's title. */
data class HotVoiceRoomFeed2026(
    val leftGrid: HotFeedGrid,
    val rightGrid: HotFeedGrid,
    val title: String,
) : HotItem()
