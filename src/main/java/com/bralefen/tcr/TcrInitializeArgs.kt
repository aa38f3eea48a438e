package com.bralefen.tcr

import com.bralefen.detail.commentgame.CommentGameJSArgs

/** What the page's script gives to start a cloud game: its callback name and the game's settings. */
data class TcrInitializeArgs(
    val callback: String,
    val initialize: CommentGameJSArgs.Initialize
)
