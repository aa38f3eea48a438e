/*
 * Builds the query parameters for the nearby-live request: gender and num are always sent, and
 * offset only when it is non-null.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetNearbyLiveParams(
    val gender: Int,
    val offset: String? = null,
    val num: Int = 30
) : Params() {
    init {
        params["gender"] = gender.toString()
        params["num"] = num.toString()
        offset?.run { params["offset"] = this }
    }
}
