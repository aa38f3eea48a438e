/*
 * Carries a target user id and a list of voice seats; both default to empty.
 */
package com.bralefen.musicplayer.api

data class MusicAudienceRequestContext(
    val targetUserId: String = "",
    val voiceSeats: List<MusicVoiceSeat> = emptyList(),
)
