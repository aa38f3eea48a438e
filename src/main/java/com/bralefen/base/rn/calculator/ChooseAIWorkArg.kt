/*
 * Carries one nullable image URL string, with value-based equality generated for the data class.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class ChooseAIWorkArg(
    val imageUrl: String?
)
