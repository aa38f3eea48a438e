/*
 * Turns two 28-value audio arrays and a phase into ring, facet, ray, spark and particle geometry
 * around a centre point. Sample i sits at angle i·2π/28 and reads the envelope through
 * permuteSlot, while raw is read by band. findPeaks picks up to four separated raw bands and maps
 * each to its sample, and buildGeometry feeds those peaks into the ring radii, the facets and
 * rays, the sparks and the particle orbits. The object holds no state, so each call depends only
 * on its arguments.
 */
package com.bralefen.dylayout

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

internal object AudioWaveGeometry {
    /**
     * Both arrays passed in must hold at least this many values, and it is also the number of
     * points on each ring.
     */
    private const val SAMPLE_COUNT = 28
    /**
     * Particle slots around the circle, matching the particle-count ceiling of 96.
     */
    private const val POINT_COUNT = 96
    /**
     * Tolerance for the neighbour comparisons in findPeaks, so float noise between equal energies
     * does not decide a peak.
     */
    private const val EPSILON = 2.220446049250313e-16

    /**
     * 13 and 28 share no factor, so this maps 0..27 onto 0..27 one to one: 0→3, 1→16, 2→1.
     */
    fun permuteSlot(sample: Int): Int = (sample * 13 + 3) % SAMPLE_COUNT

    /**
     * Reads values at fractional positions on a closed loop of 28 samples: position 27.5 wraps to
     * left 27 and right 0, which are slots 18 and 3, and returns their midpoint. At whole
     * positions the fraction is zero, so the result is exactly values[permuteSlot(position)].
     */
    fun interpolateSlot(values: DoubleArray, position: Double): Double {
        val wrapped = wrap(position, SAMPLE_COUNT.toDouble())
        val left = floor(wrapped).toInt()
        val right = (left + 1) % SAMPLE_COUNT
        val start = values[permuteSlot(left)]
        val end = values[permuteSlot(right)]
        return start + (end - start) * (wrapped - left)
    }

    // Deterministic hash of (slot, salt) mapped to [0, 1].
    fun hashUnit(slot: Int, salt: Int): Double {
        // Int multiplication overflows and wraps silently, which is what scrambles the bits; ushr
        // shifts in zeros, so the high bits are mixed down regardless of sign.
        var state = (slot + 1) * 747_796_405 + (salt + 1) * -1_403_630_843
        state = state xor (state ushr 16)
        state *= -2_048_144_777
        state = state xor (state ushr 13)
        // Masking drops the sign bit, so the numerator is never negative.
        return (state and 0x00FF_FFFF) / 16_777_215.0
    }

    /**
     * Greedily picks up to four local maxima of raw, one per round. Each round scores every
     * eligible band by energy·0.65 + prominenceStrength·0.35, keeps the best, and returns early
     * when none qualifies. Results are in pick order and at least 3 bands apart.
     */
    fun findPeaks(raw: DoubleArray): List<WavePeak> {
        val occupied = ArrayList<WavePeak>()
        repeat(4) {
            val current = (0 until SAMPLE_COUNT)
                .mapNotNull { band ->
                    val energy = raw[band]
                    val leftEnergy = raw[maxOf(0, band - 1)]
                    val rightEnergy = raw[minOf(SAMPLE_COUNT - 1, band + 1)]
                    // A band qualifies only if it reaches 0.32, is not below either neighbour, and
                    // is strictly above at least one of them; the && pair rejects flat plateaus.
                    // Edge bands use themselves as the missing neighbour, so band 0 only has to
                    // beat band 1.
                    if (energy < 0.32 ||
                        energy + EPSILON < leftEnergy ||
                        energy + EPSILON < rightEnergy ||
                        energy <= leftEnergy + EPSILON &&
                        energy <= rightEnergy + EPSILON ||
                        occupied.any { kotlin.math.abs(band - it.band) < 3 }
                    ) {
                        return@mapNotNull null
                    }
                    // Prominence is energy minus the mean of up to four neighbours inside the
                    // array, so edge bands average fewer values.
                    val neighbors = listOf(
                        band - 2,
                        band - 1,
                        band + 1,
                        band + 2
                    ).filter { it in 0 until SAMPLE_COUNT }
                    val prominence = max(0.0, energy - neighbors.sumOf { raw[it] } / neighbors.size)
                    if (prominence < 0.06) {
                        return@mapNotNull null
                    }
                    // Both factors lie in 0..1, and strength is their geometric mean. Energy 0.66
                    // with prominence 0.175 gives 0.5 and 0.5, a strength of 0.5, and a score of
                    // 0.66·0.65 + 0.5·0.35 = 0.604.
                    val localStrength = ((energy - 0.32) / 0.68).coerceIn(0.0, 1.0)
                    val prominenceStrength = (prominence / 0.35).coerceIn(0.0, 1.0)
                    // 13·13 = 169 ≡ 1 (mod 28), so multiplying by 13 undoes permuteSlot: band 3
                    // gives sample 0 and band 16 gives sample 1.
                    WavePeak(
                        band = band,
                        // Inverse of permuteSlot: the sample whose slot is this band
                        sample = ((band - 3) * 13 % SAMPLE_COUNT + SAMPLE_COUNT) % SAMPLE_COUNT,
                        strength = sqrt(localStrength * prominenceStrength)
                    ) to (energy * 0.65 + prominenceStrength * 0.35)
                }
                .maxByOrNull { it.second }
                ?.first
                ?: return occupied
            // Reached only when a round found a peak; a round with none has already returned from
            // findPeaks itself, because repeat is inline.
            occupied += current
        }
        return occupied
    }

    /**
     * Rescales the interpolated envelope so that 0.02 maps to 0 and 1.0 maps to 1, clamping
     * anything outside.
     */
    private fun sampleEnvelope(values: DoubleArray, position: Double): Double {
        return ((interpolateSlot(values, position) - 0.02) / 0.98).coerceIn(0.0, 1.0)
    }

    /**
     * Largest weight over all peaks on the circle of 28 samples. Weight falls linearly to zero
     * 0.40 samples away, so at whole positions only a peak's own sample gets weight,
     * strength^0.75. Strength 0.5 at distance 0.2 gives about 0.59·0.5 ≈ 0.30, and no peaks gives
     * 0.
     */
    private fun maxPeakWeight(peaks: List<WavePeak>, position: Double): Double {
        return peaks.maxOfOrNull { peak ->
            val direct = kotlin.math.abs(wrap(position, SAMPLE_COUNT.toDouble()) - peak.sample)
            // Takes the shorter way round the circle, so positions 27.9 and 0 are 0.1 apart.
            val distance = minOf(direct, SAMPLE_COUNT - direct)
            peak.strength.pow(0.75) * maxOf(0.0, 1.0 - distance / 0.40)
        } ?: 0.0
    }

    private fun lerpPoint(start: WavePoint, end: WavePoint, t: Double): WavePoint {
        return WavePoint(
            start.x + (end.x - start.x) * t,
            start.y + (end.y - start.y) * t
        )
    }

    private fun polarPoint(centerX: Double, centerY: Double, angle: Double, radius: Double): WavePoint {
        return WavePoint(
            centerX + cos(angle) * radius,
            centerY + sin(angle) * radius
        )
    }

    /**
     * Kotlin's % keeps the dividend's sign, so adding the period and taking % again maps -1 with
     * period 28 to 27.
     */
    private fun wrap(value: Double, period: Double): Double {
        return ((value % period) + period) % period
    }

    fun buildGeometry(
        raw: DoubleArray,
        envelope: DoubleArray,
        phase: Double,
        cx: Double,
        cy: Double,
        diameter: Double,
        pixel: Double
    ): WaveGeometry? {
        val baseRadius = diameter / 2.0
        // Returns null for non-finite input (NaN included), a non-positive pixel, or a radius no
        // larger than two pixels.
        if (!cx.isFinite() || !cy.isFinite() || !baseRadius.isFinite() || !pixel.isFinite() ||
            pixel <= 0.0 || baseRadius <= 2.0 * pixel
        ) {
            return null
        }
        val peaks = findPeaks(raw)
        // Strength is exactly 0 when a peak's energy is exactly 0.32, so such a peak never becomes
        // dominant and yields no sparks.
        val dominant = peaks.filter { it.strength > 0.0 }.maxByOrNull { it.strength }
        // Radius of sample i: the envelope adds 0.00–0.40 and peak contact adds 0.00–0.38 to a
        // 1.14 baseline, all times baseRadius. The three sum to at most 1.92, which equals the
        // cap.
        val radii = DoubleArray(SAMPLE_COUNT) { index ->
            val position = index.toDouble()
            val baseline = 1.14 + sampleEnvelope(envelope, position) * 0.40
            val contact = maxPeakWeight(peaks, position) * 0.38
            minOf(baseRadius * (baseline + contact), baseRadius * 1.92)
        }

        val main = ArrayList<WavePoint>(SAMPLE_COUNT)
        val aura = ArrayList<WavePoint>(SAMPLE_COUNT)
        val highlight = ArrayList<WavePoint>(SAMPLE_COUNT)
        val inner = ArrayList<WavePoint>(SAMPLE_COUNT)
        // All four rings share angle i·2π/28, starting on the +x axis. Aura sits 0.015·baseRadius
        // outside main, capped at twice baseRadius, and highlight sits 0.010 inside, never below
        // baseRadius.
        repeat(SAMPLE_COUNT) { index ->
            val angle = index * 2.0 * PI / SAMPLE_COUNT
            val radius = radii[index]
            main += polarPoint(cx, cy, angle, radius)
            aura += polarPoint(
                cx,
                cy,
                angle,
                minOf(baseRadius * 2.0, radius + baseRadius * 0.015)
            )
            highlight += polarPoint(
                cx,
                cy,
                angle,
                maxOf(baseRadius, radius - baseRadius * 0.010)
            )
            val position = index.toDouble()
            // Inner follows a separate small envelope bump of 1.005–1.03·baseRadius but stays at
            // least one pixel inside highlight, which can pull it under baseRadius when pixels are
            // large.
            val innerRadius = minOf(
                baseRadius * (1.005 + sampleEnvelope(envelope, position) * 0.025),
                maxOf(baseRadius, radius - baseRadius * 0.010) - pixel
            )
            inner += polarPoint(cx, cy, angle, innerRadius)
        }

        val facets = ArrayList<List<WavePoint>>()
        val rays = ArrayList<List<WavePoint>>()
        // Each peak adds one facet and four ray lists, all centred on its sample's angle.
        peaks.forEach { peak ->
            val angle = peak.sample * 2.0 * PI / SAMPLE_COUNT
            val strength = peak.strength
            // Half-width runs from 4.5° at strength 0 to 7° at strength 1, converted to radians.
            val spread = (4.5 + 2.5 * strength) * PI / 180.0
            // Strength 0 gives 0.90 and strength 1 gives 0.24, so the facet's inner corner always
            // sits inside the base circle.
            val inflateRadius = (0.9 - strength.pow(1.4) * 0.66).coerceIn(0.24, 0.90)
            // Side corners read raw by band, while the tip builds on the ring radius at the peak's
            // sample and is capped at 1.98·baseRadius.
            val side = baseRadius * (1.06 + raw[peak.band] * 0.22)
            val tip = minOf(baseRadius * 1.98, radii[peak.sample] + baseRadius * 0.60 * strength)
            val center = polarPoint(cx, cy, angle, baseRadius * inflateRadius)
            val facetLeft = polarPoint(cx, cy, angle - spread, side)
            val facetTip = polarPoint(cx, cy, angle, tip)
            val facetRight = polarPoint(cx, cy, angle + spread, side)
            // The order center, left, tip, right traces the facet's outline.
            facets += listOf(center, facetLeft, facetTip, facetRight)
            rays += listOf(center, facetTip)
            // Three cross ribs at t = 0.25, 0.5 and 0.75. Each pivot lies on the center–tip spine,
            // and each control point lies at the same t along the bent path center→side→tip, so t
            // = 0.75 lands halfway from a side corner to the tip.
            repeat(3) { step ->
                val t = (step + 1) / 4.0
                val pivot = lerpPoint(center, facetTip, t)
                val leftControl = if (t <= 0.5) {
                    lerpPoint(center, facetLeft, t * 2.0)
                } else {
                    lerpPoint(facetLeft, facetTip, (t - 0.5) * 2.0)
                }
                val rightControl = if (t <= 0.5) {
                    lerpPoint(center, facetRight, t * 2.0)
                } else {
                    lerpPoint(facetRight, facetTip, (t - 0.5) * 2.0)
                }
                rays += listOf(leftControl, pivot, rightControl)
            }
        }

        val sparks = ArrayList<List<WavePoint>>()
        // Only the dominant peak gets sparks: three lines at −0.018, 0 and +0.018 rad, starting
        // 0.01–0.03·baseRadius outside the ring. Their lengths are scaled by 1, 0.82 and 0.64, and
        // their ends are capped at twice baseRadius.
        dominant?.let { peak ->
            repeat(3) { index ->
                val angle = peak.sample * 2.0 * PI / SAMPLE_COUNT + (index - 1) * 0.018
                val start = radii[peak.sample] + baseRadius * (0.01 + 0.01 * index)
                val end = minOf(
                    baseRadius * 2.0,
                    start + baseRadius * (0.08 + peak.strength * 0.17) * (1.0 - 0.18 * index)
                )
                // A spark shortened by the cap to one pixel or less is dropped.
                if (end > start + pixel) {
                    sparks += listOf(
                        polarPoint(cx, cy, angle, start),
                        polarPoint(cx, cy, angle, end)
                    )
                }
            }
        }

        // RMS over the 28 raw values; an RMS of 0.5 gives round(12 + 42) = 54 particles, and the
        // count stays within 12..96.
        val audioRms = sqrt(raw.sumOf { it * it } / SAMPLE_COUNT)
        val particles = ArrayList<WaveParticle>()
        val particleCount = round(12.0 + audioRms * 84.0).toInt().coerceIn(12, 96)
        repeat(particleCount) { wave ->
            val slot = (wave * 37) % POINT_COUNT
            // The rest angle is the slot plus a hashed fraction of its 1/96 of the circle. The
            // same hash sets orbit direction and speed, so negative-speed slots turn at 0.35–0.675
            // of 0.035 and positive ones at 0.675–1.0.
            val restAngle = (slot + hashUnit(slot, 0)) / POINT_COUNT * 2.0 * PI
            val orbitSpeed = 0.035 * (if (hashUnit(slot, 0) < 0.5) -1.0 else 1.0) *
                (0.35 + hashUnit(slot, 0) * 0.65)
            val angle = restAngle + phase * orbitSpeed
            // Converts the orbit angle to the ring's sample units, so the particle follows the
            // main ring's envelope and peak shape at that angle, without the 1.92 cap.
            val sampleSpace = wrap(angle / (2.0 * PI), 1.0) * SAMPLE_COUNT
            val envelopeLevel = sampleEnvelope(envelope, sampleSpace)
            val baseline = 1.14 + envelopeLevel * 0.40 + maxPeakWeight(peaks, sampleSpace) * 0.38
            val travel = 0.018 + hashUnit(slot, 1) * 0.14 + envelopeLevel * 0.10
            val radialWave = sin(phase * (0.8 + hashUnit(slot, 0) * 0.7) + hashUnit(slot, 1) * 2.0 * PI)
            val radius = baseRadius * (baseline + travel + envelopeLevel * 0.022 * radialWave)
            // Size is at least 0.55 pixel and at most 1% of the diameter; the upper bound is
            // applied last, so it wins when the two conflict.
            val particleSize = minOf(
                maxOf(
                    diameter * (0.0028 + hashUnit(slot, 2) * 0.0052) *
                        (0.45 + envelopeLevel * 0.90) *
                        (1.0 + 0.18 * sin(phase * (1.4 + hashUnit(slot, 2)) + hashUnit(slot, 2) * 2.0 * PI)),
                    pixel * 0.55
                ),
                diameter * 0.01
            )
            val min = baseRadius + particleSize
            val max = baseRadius * 2.0 - particleSize
            // coerceIn throws when min exceeds max, so the particle is skipped instead; the clamp
            // keeps the whole dot between baseRadius and twice baseRadius.
            if (min <= max) {
                particles += WaveParticle(
                    slot = slot,
                    center = polarPoint(cx, cy, angle, radius.coerceIn(min, max)),
                    radius = particleSize
                )
            }
        }

        // rays is returned as ribs, and strongest is 0 when no peak has positive strength.
        return WaveGeometry(
            main = main,
            aura = aura,
            highlight = highlight,
            inner = inner,
            facets = facets,
            ribs = rays,
            sparks = sparks,
            particles = particles,
            peaks = peaks,
            strongest = dominant?.strength ?: 0.0,
            diameter = diameter,
            pixel = pixel,
            rms = audioRms
        )
    }
}
