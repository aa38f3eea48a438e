/*
 * Contract for handing a NativeViewInfo to whichever implementer processes it.
 */
package com.bralefen.detail.watch.live.biz.h5.nativeview

import com.bralefen.h5plugin.info.NativeViewInfo

interface NativeViewInfoDispatcher {
    fun dispatchNativeViewInfo(nativeViewInfo: NativeViewInfo)
}
