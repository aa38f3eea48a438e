package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 弹幕玩法
 */
object ClickBarrageGameEvent : H5Call()
