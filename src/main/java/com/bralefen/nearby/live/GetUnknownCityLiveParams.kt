/*
 * Builds parameters for the unknown-city live request: district is sent even when empty, and name
 * is always the fixed unknownPlanetLocal constant.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetUnknownCityLiveParams(
    val gender: Int,
    val offset: String? = null,
    val district: String = "",
    val num: Int = 30
): Params() {
    init {
        params["gender"] = gender.toString()
        offset?.run {
            params["offset"] = this@run
        }
        params["district"] = district
        params["num"] = num.toString()
        params["name"] = unknownPlanetLocal
    }

    companion object {
        private const val unknownPlanetLocal = "local_未知星球"
    }
}
