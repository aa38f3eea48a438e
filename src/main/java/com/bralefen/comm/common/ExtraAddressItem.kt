/*
 * Pairs an optional IP string with an optional list of integer ports.
 */
package com.bralefen.comm.common

import androidx.annotation.Keep

@Keep
data class ExtraAddressItem (
        val ip: String?,
        val ports: List<Int>?
)
