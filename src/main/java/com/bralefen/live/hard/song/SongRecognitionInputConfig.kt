package com.bralefen.live.hard.song

/**
 * 音频识别输入配置类
 */
data class SongRecognitionInputConfig(
    val sampleRate: Int,
    val channels: Int,
    val sampleFmt: Int
)
