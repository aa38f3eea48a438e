/*
 * Holds two nullable strings, action and data; @Keep stops shrinking tools from removing or
 * renaming them.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class ActionCompleteArg(
    val action: String?, val data: String?
)
