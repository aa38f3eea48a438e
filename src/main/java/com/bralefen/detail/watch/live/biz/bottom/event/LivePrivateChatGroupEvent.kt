/*
 * Event carrying a Long group id; equal when the ids match.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

data class LivePrivateChatGroupEvent(val groupId: Long) : LiveBottomEvent()
