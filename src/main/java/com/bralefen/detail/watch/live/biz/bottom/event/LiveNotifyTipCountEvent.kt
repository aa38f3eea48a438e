/*
 * Event carrying an Int count; equal when the counts match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveNotifyTipCountEvent(val count: Int) : LiveBottomEvent()
