/*
 * Recognition is allowed only in a voice room once the role is resolved, and only when the user is
 * host or isZhubo is true.
 */
package com.bralefen.live.hard.song

internal object VoiceRoomSongRecognitionRolePolicy {
    fun isRecognitionAllowed(
        isVoiceRoom: Boolean,
        isRoleResolved: Boolean,
        isHostRole: Boolean,
        isZhubo: Boolean
    ): Boolean {
        return isVoiceRoom && isRoleResolved && (isHostRole || isZhubo)
    }
}
