package com.bralefen.detail.refactor.livefeature.h5

import android.graphics.Rect

/**
 * Where one view the H5 page asked for lies on the screen: the view's tag and its rectangle (empty
 * when the view is unknown or hidden).
 */
data class GetViewFrameResponse(val key: String, val rect: Rect)
