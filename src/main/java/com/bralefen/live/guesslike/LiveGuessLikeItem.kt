package com.bralefen.live.guesslike

/**
 * One row of the guess-you-like list of the live room (a followed room, a section title, ...);
 * the holders bind the kind they show.
 */
abstract class LiveGuessLikeItem
