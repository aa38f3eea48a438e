/*
 * Holds the parameters for the banner report: scene is added to the map only when it is non-null,
 * and type is always added as decimal text.
 */
package com.bralefen.main.home.banner

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.kotlin.Params

@StabilityInferred(parameters = 1)
data class LiveBusinessMainParam(
    val scene: String?,
    val type: Int,
) : Params() {
    init {
        scene?.let { map.put("scene", it) }
        map.put("type", type.toString())
    }
}
