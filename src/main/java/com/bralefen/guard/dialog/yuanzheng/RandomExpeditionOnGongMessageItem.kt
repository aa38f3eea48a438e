/*
 * Holds a level, a message, a display time and a separate timestamp string.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionOnGongMessageItem(
    val level: Int,
    val message: String,
    val time: String,
    val timestamp: String,
)
