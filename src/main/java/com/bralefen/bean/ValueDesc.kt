/*
 * Immutable pair of a description and a value, both strings.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class ValueDesc(val desc: String, val value: String)
