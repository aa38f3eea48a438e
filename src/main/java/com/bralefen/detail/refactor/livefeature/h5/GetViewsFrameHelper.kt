package com.bralefen.detail.refactor.livefeature.h5

/**
 * Answers an H5 page's request for view frames with one response per requested tag.
 */
interface GetViewsFrameHelper {
    fun getViewFrames(request: H5GetViewsRequest): List<GetViewFrameResponse>
}
