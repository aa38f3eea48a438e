/*
 * Icon URL for a member badge, built by JiaoyouCardDisplayPolicy.createBadge.
 */
package com.bralefen.jiaoyoucard.api.model

data class JiaoyouCardBadge(
    val iconUrl: String,
)
