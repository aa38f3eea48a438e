/*
 * Carries one nullable uid string in a data class, so equal uids give equal instances.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class JumpPersonalPageArg(
    val uid: String?
)
