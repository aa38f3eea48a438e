/*
 * Event carrying a nullable BottomNativeBtn; equality compares that button.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.h5plugin.bottom.BottomNativeBtn

data class LiveBottomNativeBtnChangedEvent(val bottomNativeBtn: BottomNativeBtn?) : LiveBottomEvent()
