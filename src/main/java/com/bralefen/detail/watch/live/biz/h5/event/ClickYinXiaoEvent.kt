package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 音效按钮
 */
object ClickYinXiaoEvent : H5Call()
