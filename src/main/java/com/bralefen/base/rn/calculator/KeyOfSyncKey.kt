/*
 * Pairs two non-null strings, key and id; instances are equal only when both strings match.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class KeyOfSyncKey(
    val key: String, val id: String
)
