/*
 * H5Call event holding two flags, isClear and isShowLinkBtn.
 */
package com.bralefen.detail.watch.live.biz.h5.event

data class UpdateLinkEvent(val isClear: Boolean, val isShowLinkBtn: Boolean) : H5Call()
