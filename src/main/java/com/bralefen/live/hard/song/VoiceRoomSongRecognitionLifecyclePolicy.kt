/*
 * Pure boolean rules: voice-room recognition needs the cloud switch on, party rooms need it on,
 * and non-party rooms always pass.
 */
package com.bralefen.live.hard.song

internal object VoiceRoomSongRecognitionLifecyclePolicy {
    fun isActiveInVoiceRoom(isVoiceRoom: Boolean, cloudEnabled: Boolean): Boolean {
        return isVoiceRoom && cloudEnabled
    }

    fun isAllowedInPartyRoom(isPartyRoom: Boolean, cloudEnabled: Boolean): Boolean {
        return !isPartyRoom || cloudEnabled
    }
}
