package com.bralefen.live.hard.song

/**
 * 音频识别结果类
 **/
data class SongRecognitionCallbackResult(
    val targets: List<SongRecognitionTarget> = emptyList(),
    val modelVersion: String? = null)
