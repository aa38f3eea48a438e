/*
 * Sends each JSON object collected from a flow to the fragment's dispatchMethod, using its
 * method-name field as the dispatch key.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.dyview.DyViewFragment
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class DyInvokeCollector(
    private val fragment: DyViewFragment
) : FlowCollector<JSONObject> {
    override suspend fun emit(value: JSONObject) {
        // getString throws JSONException when that key is missing, and the exception propagates
        // out of the collecting call.
        fragment.dispatchMethod(value.getString("nomaldata_byh5_method"), value)
    }
}
