/*
 * Vip card display data: expiry text, color and icon, each nullable.
 */
package com.bralefen.imchat.api2

data class ChatUserVipCard(
    val expireText: String?,
    val color: String?,
    val icon: String?
)
