/*
 * Wraps a single author string as a parameter object.
 */
package com.bralefen.guard.dialog.yuanzheng

data class RandomExpeditionOnGongParams(
    val author: String
)
