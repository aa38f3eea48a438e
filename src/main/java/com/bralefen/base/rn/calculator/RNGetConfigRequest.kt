/*
 * Holds cloud_key for RNGetConfig. @Keep preserves names so the JSON key still maps.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class RNGetConfigRequest(
    val cloud_key: String
)
