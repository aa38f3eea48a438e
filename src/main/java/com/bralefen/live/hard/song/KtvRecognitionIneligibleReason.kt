/*
 * Reasons a snapshot can fail the recognition gate. NONE means it passed every check.
 */
package com.bralefen.live.hard.song

enum class KtvRecognitionIneligibleReason {
    NONE,
    MULTIMODAL_SELECTED,
    CLOUD_OFF,
    SOURCE_NOT_KTV,
    EMPTY_SONG_ID,
    PLAYBACK_NOT_CONFIRMED,
    TRACK_NOT_CONFIRMED,
    NOT_ACCOMPANIMENT,
    HEADSET_NOT_CONNECTED
}
