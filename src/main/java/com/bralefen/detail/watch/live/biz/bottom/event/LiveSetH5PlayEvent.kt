/*
 * Event with an isH5Play flag; equal when the flags match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveSetH5PlayEvent(val isH5Play: Boolean) : LiveBottomEvent()
