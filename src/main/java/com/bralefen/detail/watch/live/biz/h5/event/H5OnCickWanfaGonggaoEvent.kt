package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 点击公告
 */
object H5OnCickWanfaGonggaoEvent : H5Call()
