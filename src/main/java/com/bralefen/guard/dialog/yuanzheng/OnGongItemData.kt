/*
 * Holds one log line: time text, message text and a level.
 */
package com.bralefen.guard.dialog.yuanzheng

data class OnGongItemData(
    val time: String,
    val message: String,
    val level: Int
)
