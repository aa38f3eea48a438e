/*
 * Holds a single non-null Boolean focus flag, which cannot be absent, unlike the nullable string
 * arguments.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class InputFocusArg(
    val onFocus: Boolean
)
