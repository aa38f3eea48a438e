/*
 * Carries a toast message; @Keep stops code shrinking from renaming or removing it.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class ShowToastArg(val msg: String)
