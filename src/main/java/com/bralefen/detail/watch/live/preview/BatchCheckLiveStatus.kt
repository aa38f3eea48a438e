/*
 * Declares the batch live-status request, whose parser copies each key of the response JSON object
 * into a map with its integer value.
 */
package com.bralefen.detail.watch.live.preview

import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object BatchCheckLiveStatus : LiveServiceNetX<Map<*, *>, BatchCheckLiveStatusParams>(
    HttpConstant.FEED.BatchCheckLiveStatus,
    { data: JSONObject ->
        mutableMapOf<String, Int>().apply {
            data.keys().forEach {
                // optInt gives 0 for a value that cannot be read as an integer.
                this[it] = data.optInt(it, 0)
            }
        }
    },
    Map::class.java
)
