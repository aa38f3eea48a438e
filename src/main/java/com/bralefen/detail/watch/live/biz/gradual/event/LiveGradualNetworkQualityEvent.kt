/*
 * Gradual event carrying one integer txQuality, with no range set by this type.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

data class LiveGradualNetworkQualityEvent(val txQuality:Int):LiveGradualEvent()
