/*
 * Request parameters for the batch live-status call.
 */
package com.bralefen.detail.watch.live.preview

import com.bralefen.kotlin.Params

data class BatchCheckLiveStatusParams(val ids: List<String>) : Params() {
    init {
        // For example, ids ["a", "b"] give liveIds "a,b".
        map["liveIds"] = ids.joinToString(separator = ",")
    }
}
