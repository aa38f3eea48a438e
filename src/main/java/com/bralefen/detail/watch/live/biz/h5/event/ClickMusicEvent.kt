package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 音乐按钮
 */
object ClickMusicEvent : H5Call()
