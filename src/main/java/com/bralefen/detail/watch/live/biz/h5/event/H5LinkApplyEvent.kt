package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 通知原生申请上麦
 */
object H5LinkApplyEvent : H5Call()
