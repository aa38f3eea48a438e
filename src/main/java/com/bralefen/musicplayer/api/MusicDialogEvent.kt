/*
 * One dialog event: a required action plus optional payload fields that default to null, of which
 * each MusicDialogEvents factory fills at most two.
 */
package com.bralefen.musicplayer.api

data class MusicDialogEvent(
    val action: MusicDialogAction,
    val sceneId: String? = null,
    val playingAsMe: Boolean? = null,
    val playState: MusicPlayStateSnapshot? = null,
    val volume: Double? = null,
    val playMode: String? = null,
    val targetUserId: String? = null,
    val voiceSeats: List<MusicVoiceSeat>? = null,
    val requestTotal: Int? = null
)
