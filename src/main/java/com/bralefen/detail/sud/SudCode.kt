/*
 * Mutable data holder that pairs a code string with an expiry value stored as a Long.
 */
package com.bralefen.detail.sud

import androidx.compose.runtime.internal.StabilityInferred
import com.lidroid.xutils.BaseBean

@StabilityInferred(parameters = 0)
data class SudCode(
    var code: String,
    var expireDate: Long
) : BaseBean()
