package com.bralefen.video_render.detector

/**
 * Audio sample format mapper.
 *
 * [sourceS16Format] is the source's format constant for signed 16-bit PCM.
 * [sourceFloatFormat] is the source's format constant for float PCM.
 * Returns null when the format or the sample size is not supported.
 */
object MultimodalSingingAudioFormatMapper {
    fun mapSampleFormat(
        sampleFmt: Int,
        sampleBytes: Int,
        sourceS16Format: Int,
        sourceFloatFormat: Int,
    ): MultimodalSingingPcmFormat? =
        when (sampleFmt) {
            // If both source constants are equal, this branch wins and float is never chosen.
            sourceS16Format ->
                if (sampleBytes == 2) MultimodalSingingPcmFormat.S16 else null
            sourceFloatFormat ->
                if (sampleBytes == 4) MultimodalSingingPcmFormat.F32 else null
            else -> null
        }
}
