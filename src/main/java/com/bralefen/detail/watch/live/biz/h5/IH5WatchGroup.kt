/*
 * Declares the H5 watch-group callback contract, adding a view-frame response handler to the base
 * callbacks.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.refactor.livefeature.h5.GetViewFrameResponse
import com.bralefen.detail.watch.live.biz.h5.base.IBaseToH5Callback

interface IH5WatchGroup : IBaseToH5Callback {
    fun handleViewFrame(response: GetViewFrameResponse)
}
