package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 显示玩法
 */
object H5WanShowEvent : H5Call()
