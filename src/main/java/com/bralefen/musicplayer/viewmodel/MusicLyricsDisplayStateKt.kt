/*
 * Derives how lyrics are shown from the audience entry state and the measured runtime layout, and
 * decides separately whether the lyrics panel may open. The first overload unpacks a runtime state
 * into the second. The second returns FIXED only when every layout check passes and OLD otherwise.
 * Neither overload sets panelEnabled, so it stays false unless a caller adds it, for example from
 * resolveLyricsPanelEnabled.
 */
@file:JvmName("MusicLyricsDisplayStateKt")

package com.bralefen.musicplayer.viewmodel

import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicPlayerVisibility
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeLayout
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState

fun resolveMusicLyricsDisplayState(
    isProom: Boolean,
    runtimeState: MusicFixedLyricsRuntimeState,
    currentSongId: String,
): MusicLyricsDisplayState = resolveMusicLyricsDisplayState(
    isProom = isProom,
    entryState = runtimeState.entryState,
    runtimeLayout = runtimeState.runtimeLayout,
    currentSongId = currentSongId,
)

fun resolveMusicLyricsDisplayState(
    isProom: Boolean,
    entryState: MusicAudienceRequestEntryState,
    runtimeLayout: MusicFixedLyricsRuntimeLayout?,
    currentSongId: String,
): MusicLyricsDisplayState {
    val fixedLyricsLayoutSpec = entryState.fixedLyricsLayoutSpec
    val fixedLyricsBounds = entryState.fixedLyricsBounds

    // Fixed lyrics only when the runtime layout matches the current entry state and has a usable scale
    return if (
        isProom &&
        entryState.playerVisibility == MusicPlayerVisibility.EXPLICIT_HIDDEN &&
        fixedLyricsLayoutSpec != null &&
        fixedLyricsLayoutSpec.type == 1 &&
        fixedLyricsBounds != null &&
        runtimeLayout != null &&
        runtimeLayout.version == entryState.version &&
        runtimeLayout.bounds == fixedLyricsBounds &&
        !runtimeLayout.scale.isInfinite() &&
        !runtimeLayout.scale.isNaN() &&
        runtimeLayout.scale > 0
    ) {
        // hasSong is true only for a non-blank id, so an id of spaces counts as no song.
        MusicLyricsDisplayState(
            mode = MusicLyricsDisplayMode.FIXED,
            bounds = fixedLyricsBounds,
            style = fixedLyricsLayoutSpec.style,
            scale = runtimeLayout.scale,
            hasSong = currentSongId.isNotBlank(),
        )
    } else {
        // OLD leaves bounds, style and scale at their defaults but still records whether a song is
        // set.
        MusicLyricsDisplayState(
            mode = MusicLyricsDisplayMode.OLD,
            hasSong = currentSongId.isNotBlank(),
        )
    }
}

fun resolveLyricsPanelEnabled(
    openWidget: Boolean,
    openCi: Boolean,
    isHostRole: Boolean,
    isZhubo: Boolean,
): Boolean {
    val isRoomRoleAllowed = isHostRole || isZhubo
    // With openWidget true and both roles false, this gives true whatever openCi is; with
    // isHostRole true it also needs openCi.
    return openWidget && (!isRoomRoleAllowed || openCi)
}
