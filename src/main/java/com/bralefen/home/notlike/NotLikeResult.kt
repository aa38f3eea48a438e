/*
 * Outcome of a dislike request, holding a single tip string.
 */
package com.bralefen.home.notlike

data class NotLikeResult(val tip: String)
