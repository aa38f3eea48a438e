/*
 * Immutable description and value strings together with a color string.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class ValueDescColor(val color: String, val desc: String, val value: String)
