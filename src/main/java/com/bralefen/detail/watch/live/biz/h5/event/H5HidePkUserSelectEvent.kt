package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 隐藏魔法榜互动区的对战面板
 */
object H5HidePkUserSelectEvent : H5Call()
