package com.bralefen.detail.watch.live.biz.redpacket.event

/**
 * 可弹出红包分享弹窗的事件
 * */
object LiveShouldShowRedPacketShareEvent : LiveRedPacketEvent()
