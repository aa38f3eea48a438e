/*
 * Carries an Int type and unread count; equal when both match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LiveBottomUpdateCountsEvent(val type: Int, val unReadNum: Int) : LiveBottomEvent()
