/*
 * Converts vendor spectrum arrays to 28 values in 0..1 and merges microphone and player bands.
 * normalize scales values by vendor rules. It then resamples any other length onto log-spaced
 * bands from 80 Hz to 8 kHz, reading the input as linear from 0 to 8 kHz.
 */
package com.bralefen.rtc.spectrum

import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.ln1p
import kotlin.math.max
import kotlin.math.sqrt

object SpectrumNormalizer {
    enum class Vendor { AGORA, ZEGO }

    fun normalize(input: FloatArray, vendor: Vendor): List<Double>? {
        if (input.isEmpty() || input.any { !it.isFinite() }) return null
        val normalized = DoubleArray(input.size) {
            when (vendor) {
                // A value outside its vendor's range makes the whole call return null; AGORA maps
                // -70 to 0 and -6 to 1.
                Vendor.AGORA -> if (input[it] in -300f..1f) ((input[it] + 70.0) / 64.0).coerceIn(0.0, 1.0) else return null
                // A log scale capped at 1,073,741,824: 0 gives 0, and the cap or more gives 1.
                Vendor.ZEGO -> { if (input[it] < 0f) return null; ln1p(minOf(input[it].toDouble(), 1_073_741_824.0)) / ln1p(1_073_741_824.0) }
            }
        }
        // Maps a band position in 0..1 (log scale, 80 Hz to 8 kHz) to a fractional index of the input
        fun bandToIndex(band: Double): Double {
            val frequency = exp(ln(80.0) + ln(8_000.0 / 80.0) * band)
            // With 257 inputs, band 0.0 maps to index 2.56 and band 1.0 to 256.
            return frequency / 8_000.0 * (normalized.lastIndex)
        }
        // Linear interpolation between neighbouring input values
        fun sample(index: Double): Double {
            val clamped = index.coerceIn(0.0, normalized.lastIndex.toDouble())
            val lower = clamped.toInt(); val upper = minOf(lower + 1, normalized.lastIndex)
            return normalized[lower] + (normalized[upper] - normalized[lower]) * (clamped - lower)
        }
        // Exactly 28 inputs pass through without resampling.
        return if (normalized.size == 28) normalized.toList() else MutableList(28) { band ->
            val center = bandToIndex((band + 0.5) / 28)
            val lowIndex = ceil(bandToIndex(band.toDouble() / 28)).toInt()
            val highIndex = floor(bandToIndex((band + 1).toDouble() / 28)).toInt().coerceAtMost(normalized.lastIndex)
            val lower = max(0, lowIndex); val upper = highIndex
            // Inputs shorter than 28, or bands covering no whole index, are interpolated at the
            // band centre.
            if (normalized.size < 28 || upper < lower) sample(center) else {
                // Blend of RMS and 80th percentile of the values covered by the band
                val values = normalized.copyOfRange(lower, upper + 1)
                val rms = sqrt(values.sumOf { it * it } / values.size)
                // For 5 values peakRank is ceil(4.0)-1 = 3, the fourth smallest.
                values.sort(); val peakRank = (ceil(values.size * 0.8).toInt() - 1).coerceAtMost(values.lastIndex)
                (0.7 * rms + 0.3 * values[peakRank]).coerceIn(0.0, 1.0)
            }
        }
    }

    fun mergeBands(microphone: List<Double>?, player: List<Double>?): List<Double>? {
        // Invalid lists count as absent; when both are present they merge per band by
        // root-sum-square capped at 1, so 0.6 and 0.8 give 1.0.
        val mic = microphone?.takeIf(::isValidBands); val ply = player?.takeIf(::isValidBands)
        return when { mic == null -> ply?.toList(); ply == null -> mic.toList(); else -> MutableList(28) { i -> minOf(sqrt(mic[i] * mic[i] + ply[i] * ply[i]), 1.0) } }
    }

    fun isValidBands(bands: List<Double>) = bands.size == 28 && bands.all { it.isFinite() && it in 0.0..1.0 }
}
