/*
 * Event with a support flag; equal when the flags match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveSetSupportLinkEvent(val support: Boolean) : LiveBottomEvent()
