/*
 * A closed set of music-player commands: because the interface is sealed, a `when` over
 * MusicCommand can cover every case, with data objects for commands without arguments and data
 * classes carrying each command's values.
 */
package com.bralefen.musicplayer.api

sealed interface MusicCommand {
    data class SetVolume(val volume: Float) : MusicCommand
    data object GetVolume : MusicCommand
    data class DownloadStatus(val status: String) : MusicCommand
    data class SetPlayMode(val playMode: String) : MusicCommand
    data object GetPlayMode : MusicCommand
    data object InitPlayState : MusicCommand
    data class Flash(val sceneId: String, val orderId: String) : MusicCommand
    data object Pause : MusicCommand
    data object Resume : MusicCommand
    data object GetTotal : MusicCommand
    data class Seek(val positionMs: Long) : MusicCommand
    data class Next(val procType: String) : MusicCommand
}
