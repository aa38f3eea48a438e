package com.bralefen.nearby.live.voicelive

/** A page of the voice live page's cards, the offset of the next page and whether one follows. */
data class FeedListWrapper<T>(val feeds: List<T>, val offset: String?, val hasMore: Boolean)
