/*
 * H5Call event carrying one integer network quality value, txQuality.
 */
package com.bralefen.detail.watch.live.biz.h5.event

data class H5NetworkQualityChangeEvent(val txQuality: Int) : H5Call()
