/*
 * Immutable description of one notification channel: its id, user-visible name and Android
 * importance level.
 */
package com.bralefen.push

data class PushChannelInfo(
    val channelId: String,
    val channelName: String,
    val importance: Int
)
