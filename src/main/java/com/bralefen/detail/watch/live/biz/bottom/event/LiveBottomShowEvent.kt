/*
 * Event with a show flag; two events are equal when flags match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveBottomShowEvent(val show: Boolean) : LiveBottomEvent()
