/*
 * Maps recognition scenes to metric business ids: the live show gives 1, the RTC voice room gives
 * 2, and every other scene gives null, which skips the report.
 */
@file:JvmName("SongMetricsReporterKt")

package com.bralefen.live.hard.song

fun KtvRecognitionScene.toBusinessId(): Int? {
    return when (this) {
        KtvRecognitionScene.LIVE_SHOW -> 1
        KtvRecognitionScene.RTC_VOICE_ROOM -> 2
        KtvRecognitionScene.RTC_LINK_MIC,
        KtvRecognitionScene.NONE -> null
    }
}
