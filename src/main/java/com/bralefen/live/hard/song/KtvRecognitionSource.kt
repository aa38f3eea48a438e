/*
 * Audio origins for recognition. isActive is true for every value except NONE.
 */
package com.bralefen.live.hard.song

enum class KtvRecognitionSource {
    NONE,
    LIVE_SHOW,
    RTC_VOICE_ROOM,
    RTC_LINK_MIC;

    val isActive: Boolean
        get() = this != NONE
}
