package com.bralefen.detail.watch.live.biz.h5.event

/**
 * 外投问候语是否显示状态的变化
 */
data class H5OutHotWordsChangedEvent(val show: Boolean) : H5Call()
