/*
 * Immutable holder for an optional list of extra address items.
 */
package com.bralefen.comm.common

import androidx.annotation.Keep

@Keep
data class ClientConfigExtraAddress (
        val address: List<ExtraAddressItem>?
)
