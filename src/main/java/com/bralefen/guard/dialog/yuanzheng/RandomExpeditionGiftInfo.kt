/*
 * Holds one gift's name, icon reference, price text and message.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionGiftInfo(
    val name: String,
    val icon: String,
    val price: String,
    val message: String,
)
