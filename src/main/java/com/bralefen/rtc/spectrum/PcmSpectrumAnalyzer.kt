/*
 * Turns interleaved 16-bit PCM into 28 band levels in 0..1. analyzeBands mixes each call's frames
 * to mono into a ring buffer. Once 2048 samples are held and intervalSeconds of source time has
 * passed since the last result, it windows the newest 2048 samples and runs fftInPlace over the
 * shared real and imag arrays. It then averages bin power over log-spaced bands. A change of
 * sample rate clears all stored samples.
 */
package com.bralefen.rtc.spectrum

import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class PcmSpectrumAnalyzer {
    private val size = 2048
    /**
     * Twice the FFT length; only the newest size samples are read, and writeIndex is the next slot
     * to overwrite.
     */
    private val ringBuffer = FloatArray(2 * size)
    private var writeIndex = 0
    private var sampleCount = 0
    /**
     * Source time of the last returned result; measured from 0.0 until the first result.
     */
    private var lastSourceTime = 0.0
    private var sampleRate = 0
    // Hann window scaled by sqrt(8/3) so the windowed signal keeps its power
    private val window = FloatArray(size) {
        ((1.0 - cos(2.0 * Math.PI * it / size)) * 0.816496580927726).toFloat()
    }
    private val real = FloatArray(size)
    private val imag = FloatArray(size)
    private val power = FloatArray(size / 2)
    fun reset() { writeIndex = 0; sampleCount = 0; lastSourceTime = 0.0; sampleRate = 0; ringBuffer.fill(0f) }
    fun analyzeBands(pcm: ByteArray, sampleRate: Int, channels: Int, sourceTime: Double, intervalSeconds: Double): List<Double>? {
        // Rejects pcm that is not whole frames of channels 16-bit samples, and non-finite or
        // non-positive times; nothing is buffered then.
        if (channels <= 0 || sampleRate <= 0 || pcm.isEmpty() || pcm.size % (channels * 2L) != 0L || !sourceTime.isFinite() || sourceTime <= 0 || !intervalSeconds.isFinite() || intervalSeconds <= 0) return null
        if (this.sampleRate != sampleRate) { reset(); this.sampleRate = sampleRate }
        // Mix interleaved 16-bit little-endian channels down to mono
        for (index in pcm.indices step channels * 2) {
            var sum = 0.0
            repeat(channels) { channel ->
                val p = index + channel * 2
                // The low byte is masked and the high byte sign-extended, and toShort keeps 16
                // bits, so bytes 0x00,0x80 give -32768, which is -1.0 after scaling.
                val value = (pcm[p].toInt() and 0xff) or (pcm[p + 1].toInt() shl 8)
                sum += value.toShort()
            }
            ringBuffer[writeIndex] = (sum / channels / 32768.0).toFloat()
            writeIndex = (writeIndex + 1) % ringBuffer.size
            sampleCount = minOf(sampleCount + 1, ringBuffer.size)
        }
        // Samples stay buffered when null is returned here, so a later call can analyze them.
        if (sampleCount < size || sourceTime - lastSourceTime < intervalSeconds) return null
        val minFrequency = 80.0
        val maxFrequency = 8000.0
        // Bands stop at Nyquist: a 16000 Hz rate caps them at 8000 Hz, and rates of 160 Hz or less
        // give no result.
        val analyzableMax = minOf(maxFrequency, this.sampleRate / 2.0)
        if (analyzableMax <= minFrequency) return null
        for (index in real.indices) {
            // Oldest sample first: with writeIndex 100, index 0 reads slot (100-2048+4096)%4096 =
            // 2148.
            val ringIndex = (writeIndex - size + index + ringBuffer.size) % ringBuffer.size
            real[index] = ringBuffer[ringIndex] * window[index]
        }
        // The FFT leaves output in imag, so it must be zeroed before each run.
        imag.fill(0f)
        fftInPlace()
        val normalizer = 1f / 65536
        for (index in 1 until size / 2) {
            val r = real[index]
            val i = imag[index]
            power[index] = normalizer * (r * r + i * i)
        }
        // 28 logarithmically spaced bands between minFrequency and analyzableMax
        return MutableList(28) { band ->
            val lo = exp(ln(minFrequency) + (ln(analyzableMax) - ln(minFrequency)) * band / 28.0)
            val hi = exp(ln(minFrequency) + (ln(analyzableMax) - ln(minFrequency)) * (band + 1) / 28.0)
            // Bands map to inclusive bin ranges, and end is never below start. At 48000 Hz band 0
            // spans 80 to about 94.3 Hz, so it covers bins 3 to 5.
            var start = max(1, floor(lo * size / this.sampleRate).toInt())
            val end = max(start, min(size / 2 - 1, ceil(hi * size / this.sampleRate).toInt()))
            var sum = 0.0
            for (i in start..end) sum += power[i]
            val average = sum / (end - start + 1)
            // The 1e-12 floor avoids log10 of zero; -72 dB maps to 0 and -6 dB to 1, so an average
            // of 1e-3 (-30 dB) gives about 0.64.
            val db = 10 * log10(max(average, 1e-12))
            val referenceDb = -72
            val rangeDb = 66
            ((db - referenceDb) / rangeDb).coerceIn(0.0, 1.0)
        }.also { lastSourceTime = sourceTime }
    }
    /**
     * Iterative radix-2 transform, which needs size to be a power of two.
     */
    private fun fftInPlace() {
        // Bit-reversal permutation; the imaginary part is all zero at this point
        var j = 0
        for (i in 1 until size) { var bit = size / 2; while (j and bit != 0) { j = j xor bit; bit = bit shr 1 }; j = j xor bit; if (i < j) { val t = real[i]; real[i] = real[j]; real[j] = t } }
        var len = 2
        while (len <= size) {
            var start = 0
            while (start < size) {
                for (offset in 0 until len / 2) {
                    val angle = offset * (-2.0 * Math.PI) / len
                    val wRe = cos(angle).toFloat(); val wIm = sin(angle).toFloat()
                    val uRe = real[start + offset]; val uIm = imag[start + offset]
                    val zRe = real[start + offset + len / 2] * wRe - imag[start + offset + len / 2] * wIm
                    val zIm = real[start + offset + len / 2] * wIm + imag[start + offset + len / 2] * wRe
                    real[start + offset + len / 2] = uRe - zRe; imag[start + offset + len / 2] = uIm - zIm
                    real[start + offset] = uRe + zRe; imag[start + offset] = uIm + zIm
                }
                start += len
            }
            len = len shl 1
        }
    }
}
