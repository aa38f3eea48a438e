/*
 * Scenes in which recognition can run. NONE means there is no scene.
 */
package com.bralefen.live.hard.song

enum class KtvRecognitionScene {
    NONE,
    LIVE_SHOW,
    RTC_VOICE_ROOM,
    RTC_LINK_MIC
}
