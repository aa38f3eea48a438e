/*
 * Holds the live-info sync payload, which is parsed from JSON: link permission, platform, gifts
 * and optional gift categories.
 */
package com.bralefen.detail.watch.live.syncbiz

import androidx.annotation.Keep

@Keep
data class LiveInfoSync(
    val allow_link: Boolean,
    val platform: String?,
    val gift_sync: List<LiveInfoGiftSync>, // 礼物
    val gift_classification: List<String>?,
)
