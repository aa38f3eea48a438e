/*
 * Passes each JSON object collected from a flow straight to the fragment's updateDyLayout, with no
 * filtering or parsing here.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.dyview.DyViewFragment
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class DyViewUpdateCollector(
    private val fragment: DyViewFragment
) : FlowCollector<JSONObject> {
    override suspend fun emit(value: JSONObject) {
        fragment.updateDyLayout(value)
    }
}
