/*
 * Exposes a CommonRtcBizListener to whoever holds this object.
 */
package com.bralefen.detail.watch.live.biz.rtcbiz

interface CommonRtcBizHolder {

    val commonRtcBizListener: CommonRtcBizListener
}
