/*
 * Carries the nickname, content and summary of a roll message, each nullable.
 */
package com.bralefen.main.exploretag.feeds.container

data class SquareRollMessage(
    val nickname: String?,
    val content: String?,
    val summary: String?,
)
