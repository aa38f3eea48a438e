package com.bralefen.detail.watch.live.biz.h5.event

/**
 * HTML发送过来的消息
 */
sealed class H5Call
