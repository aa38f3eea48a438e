/*
 * Holds one reward's icon, name and message text, all non-null.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionRewardInfo(
    val icon: String,
    val name: String,
    val message: String
)
