/*
 * Dispatches each pushed JSON object to the view model with its integer type (0 if absent) and the
 * host activity.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class LinkMessageCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<JSONObject> {
    override suspend fun emit(value: JSONObject) {
        val type = value.optInt("type")
        fragment.viewModel.dispatchLinkMicState(type, value, activity = fragment.requireActivity())
    }
}
