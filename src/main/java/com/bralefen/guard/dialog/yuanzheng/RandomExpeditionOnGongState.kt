/*
 * Carries a current count, an invade count and an end flag.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionOnGongState(
    val currentNum: Int,
    val invadeNum: Int,
    val endInvade: Boolean
)
