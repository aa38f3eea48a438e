/*
 * Holds one nullable new-name string; @Keep keeps the class from removal during shrinking.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class ModifyNickNameCompleteArg(
    val newName: String?
)
