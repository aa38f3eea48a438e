package com.bralefen.staggeredfeed.sub.event

/** Posted when the home top bar leaves the first tab: the feeds take away their big feed card. */
class RemoveBigFeedEvent
