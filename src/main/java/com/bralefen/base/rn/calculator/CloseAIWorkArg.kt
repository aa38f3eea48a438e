/*
 * Holds one nullable image URL string; @Keep preserves the class and field names through
 * shrinking.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class CloseAIWorkArg(
    val imageUrl: String?
)
