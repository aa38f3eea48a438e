/*
 * Shows the monitor only when the monitor flag is on and VoiceRoomSongRecognitionRolePolicy also
 * allows recognition for the same room and role inputs.
 */
package com.bralefen.live.hard.song

internal object SongRecognitionMonitorVisibilityPolicy {
    fun isVisible(
        monitorEnabled: Boolean,
        isVoiceRoom: Boolean,
        isRoleResolved: Boolean,
        isHostRole: Boolean,
        isZhubo: Boolean
    ): Boolean {
        return monitorEnabled && VoiceRoomSongRecognitionRolePolicy.isRecognitionAllowed(
            isVoiceRoom = isVoiceRoom,
            isRoleResolved = isRoleResolved,
            isHostRole = isHostRole,
            isZhubo = isZhubo
        )
    }
}
