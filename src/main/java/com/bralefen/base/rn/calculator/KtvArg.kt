/*
 * Holds required module and action strings plus an optional params string that may be null.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class KtvArg(
    val module: String, val action: String, val params: String?
)
