package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

/**
 * One ranked user of [DynamicRanks]: the avatar and the name shown in its row.
 */
@Keep
data class DynamicRankItem(
    val avatar: String?,
    val name: String?
)
