/*
 * Event with a showEmoji flag; data-class equality compares that flag.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveActionCommentEvent(val showEmoji: Boolean) : LiveBottomEvent()
