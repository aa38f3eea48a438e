package com.bralefen.feeds

/**
 * The open/closed state of a linear feed item's two foldable parts (the header's primary and
 * secondary parts), kept across rebinds of the item.
 */
data class LinearFeedState(val primaryState: Boolean, val secondaryState: Boolean)
