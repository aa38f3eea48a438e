/*
 * Turns each now-singing update into UI and playback changes. It extracts the status, song id,
 * lyric list and ordering user, lets the fragment report an owned song ended by sync, and sets
 * widget visibility. It then either tears everything down when no song is present, or loads the
 * lyrics and acts on the status.
 */
package com.bralefen.musicplayer.fragment

import com.engine.logfile.logMessage
import com.bralefen.manager.copyright.CopyrightFinishReason
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.musicplayer.bean.PlaySongingBean

import kotlinx.coroutines.flow.FlowCollector

internal class SongingCollector(private val fragment: MusicFragment) : FlowCollector<PlaySongingBean?> {
    override suspend fun emit(value: PlaySongingBean?) {
        if (fragment.isProom) {
            // The play mode is copied only in proom mode; a null bean or a null field clears it to
            // an empty string.
            fragment.viewModel.mPlayMode = value?.play_mode ?: ""
        }
        // Missing fields default to empty strings, so a null bean takes the no-song path below.
        val status = value?.status ?: ""
        val songId = value?.song?.song_id ?: ""
        val lrcItems = value?.song?.lrc_list
        val orderUserId = value?.order_user?.uid ?: ""
        val userId = fragment.runtimeProvider.currentUserId()
        val shouldSkipNormalPlayback = fragment.reportOwnedSongEndedBySync(
            userId,
            songId,
            orderUserId,
            status
        )
        val isHost = fragment.viewModel.isHostRole.value
        val isZhubo = fragment.viewModel.isZhubo.value
        val isAudience = !isHost && !isZhubo
        val openWidget = fragment.viewModel.openWidget.value
        logMessage("MusicFragment", "songingFlow.collect:player_status=${value?.player_status}:isWatch:$isAudience:openWidget:$openWidget")
        // The widget is shown in proom mode, and otherwise for any player_status other than 1,
        // including when the bean is null.
        fragment.viewModel.updateShowWidget(
            fragment.isProom || value?.player_status != 1
        )
        if (songId.isEmpty()) {
            fragment.viewModel.clearLyricsForNoSong()
            fragment.viewModel.updatePlayingAsMe(false)
            if (!shouldSkipNormalPlayback) {
                KtvCopyrightReportManager.finishAndReportCurrentSongIfNeeded(CopyrightFinishReason.EXIT)
            }
            fragment.stopMusicPlayback()
            fragment.updateSongingSnapshot("", "", status)
            return
        }
        if (!lrcItems.isNullOrEmpty()) {
            // Prefer a QRC lyric, fall back to a plain LRC one.
            val qrc = lrcItems.firstOrNull { it.type.equals("qrc", ignoreCase = true) }
            val lrc = lrcItems.firstOrNull { it.type.equals("lrc", ignoreCase = true) }
            val selected = qrc ?: lrc
            // A selected entry with an empty URL is treated the same as having no lyric.
            if (selected != null && selected.url.length > 0) {
                fragment.viewModel.downloadLyric(songId, selected.url, selected.type)
            } else {
                fragment.viewModel.showNoLyric(songId)
            }
        } else {
            fragment.viewModel.showNoLyric(songId)
        }
        // Only play acts outside proom mode; resume, pause and stop act only in proom mode, and
        // any other status does nothing.
        when (status) {
            "play" -> {
                fragment.handleSongingPlayStatus(userId, songId, orderUserId)
                fragment.updateSongingSnapshot(songId, orderUserId, "play")
            }

            "resume" -> {
                if (fragment.isProom) {
                    fragment.resumeMusicPlayback()
                }
            }

            "pause" -> {
                if (fragment.isProom) {
                    fragment.pauseMusicPlayback()
                }
            }

            "stop" -> {
                if (fragment.isProom) {
                    fragment.stopMusicPlayback()
                }
            }

            else -> Unit
        }
    }
}
