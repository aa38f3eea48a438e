/*
 * Tracks whether recognition runs, based on being on mic and on a suppression flag; each mutator
 * returns the resulting recognizing state.
 */
package com.bralefen.live.hard.song

internal class VoiceRoomSongRecognitionMicState {
    private var onMic = false
    private var suppressed = false

    private val isRecognizing: Boolean
        get() = onMic && !suppressed

    fun isRecognizingForRole(currentRoleOnMic: Boolean): Boolean {
        return currentRoleOnMic && isRecognizing
    }

    fun resume(): Boolean {
        suppressed = false
        return isRecognizing
    }

    fun suppress(): Boolean {
        suppressed = true
        return false
    }

    fun updateMicState(onMic: Boolean): Boolean {
        this.onMic = onMic
        // Leaving the mic clears suppression, so going back on mic resumes recognition without an
        // explicit resume call.
        if (!onMic) {
            suppressed = false
        }
        return isRecognizing
    }

    fun reset() {
        onMic = false
        suppressed = false
    }
}
