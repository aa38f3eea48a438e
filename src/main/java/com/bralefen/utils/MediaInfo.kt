package com.bralefen.utils

/**
 * What a media file's tracks say about it: duration in milliseconds, the audio track's channel
 * count and sample rate (Hz), and the encoding (MIME type) of its first track. A video file gives a
 * VideoInfo, which adds the picture's size.
 */
open class MediaInfo(
    val durationMs: Long,
    val channelCount: Int,
    val sampleRate: Int,
    val encoding: String?
)

/** A video file's MediaInfo with the width and height of its picture. */
class VideoInfo(
    durationMs: Long,
    channelCount: Int,
    sampleRate: Int,
    encoding: String?,
    val width: Int,
    val height: Int
) : MediaInfo(durationMs, channelCount, sampleRate, encoding)
