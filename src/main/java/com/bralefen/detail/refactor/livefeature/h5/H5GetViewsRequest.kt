package com.bralefen.detail.refactor.livefeature.h5

/**
 * The H5 page's request for view frames, read with Gson from its parameters: the tags of the views
 * whose rectangles it wants.
 */
class H5GetViewsRequest {
    var views: List<String> = emptyList()
}
