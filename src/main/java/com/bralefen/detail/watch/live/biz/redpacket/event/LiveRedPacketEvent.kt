/*
 * Sealed base of red packet events, so a when can cover them exhaustively.
 */
package com.bralefen.detail.watch.live.biz.redpacket.event

sealed class LiveRedPacketEvent
