package com.bralefen.detail.refactor.livefeature.h5

import android.graphics.Rect
import org.json.JSONObject

/**
 * Where one view the H5 page asked for lies on the screen: the view's tag and its rectangle (empty
 * when the view is unknown or hidden).
 */
data class GetViewFrameResponse(val key: String, val rect: Rect)

/** The frame as the reward button's page reads it: the tag and the rectangle's edges. */
fun GetViewFrameResponse.toRewardInfo(): JSONObject = JSONObject()
    .put("key", key)
    .put("left", rect.left)
    .put("top", rect.top)
    .put("right", rect.right)
    .put("bottom", rect.bottom)
