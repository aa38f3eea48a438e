package com.bralefen.detail.watch.live.biz.redpacket.event

/**
 * 关注相关的红包事件
 * */
object LiveRedPacketFollowEvent : LiveRedPacketEvent()
