/*
 * Row types for the join-family list: a Tips header, a Family summary and Agent rows. Every field
 * is non-null, so views can show the values directly.
 */
package com.bralefen.me.anchor.family

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
sealed class SealedAnchorFamily {

    @StabilityInferred(parameters = 1)
    object Tips : SealedAnchorFamily()

    @StabilityInferred(parameters = 1)
    data class Family(
        val familyId: String,
        val logo: String,
        val familyName: String,
        val bossName: String
    ) : SealedAnchorFamily()

    @StabilityInferred(parameters = 1)
    data class Agent(
        val avatar: String,
        val name: String,
        val level: Int,
        val uid: String
    ) : SealedAnchorFamily()
}
