/*
 * A header item for the guess-like list, holding its title and whether a refresh control is shown.
 */
package com.bralefen.live.guesslike

data class MyFollowTitle(
    val title: String,
    val showRefresh: Boolean
) : LiveGuessLikeItem()
