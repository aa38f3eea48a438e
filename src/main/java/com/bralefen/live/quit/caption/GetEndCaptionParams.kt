/*
 * Request parameters that put the given live id under the "liveid" key.
 */
package com.bralefen.live.quit.caption

import com.bralefen.kotlin.Params

data class GetEndCaptionParams(private val liveId: String) : Params() {
    init {
        map["liveid"] = liveId
    }
}
