/*
 * Builds the nearby-square request parameters; offset and num go into the inherited map, while
 * currentSquare does not.
 */
package com.bralefen.nearby.square

import com.bralefen.kotlin.Params

data class GetNearbySquareParams(private val offset: String, private val num: Int, val currentSquare: List<String>) : Params() {

    init {
        map.put("offset", offset)
        map.put("num", num.toString())
    }
}
