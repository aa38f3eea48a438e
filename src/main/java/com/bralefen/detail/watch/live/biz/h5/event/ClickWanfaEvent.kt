package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 玩法页点玩法条目
 */
object ClickWanfaEvent : H5Call()
