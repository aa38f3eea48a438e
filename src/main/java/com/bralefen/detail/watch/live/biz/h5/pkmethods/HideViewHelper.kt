package com.bralefen.detail.watch.live.biz.h5.pkmethods

import com.engine.utils.JSONUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * The page's "hideViews" call: its keys are H5UiControl's (false hides that part of the room,
 * true shows it, a missing key leaves it to the room). The new control replaces the current one,
 * keeping the more-live button's last setting when the page does not name it. The PK-reset
 * events are not touched.
 */
internal fun hideViewHelper(
    json: JSONObject,
    uiControlFlow: MutableStateFlow<H5UiControl>,
    events: MutableSharedFlow<Boolean>,
) {
    val control = JSONUtils.fromJson(H5UiControl::class.java, json.toString()) ?: return
    uiControlFlow.update { previous -> control.withPreviousMoreLiveBtn(previous) }
}
