package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 关闭弹窗事件
 */
object H5ActionCloseEvent : H5Call()
