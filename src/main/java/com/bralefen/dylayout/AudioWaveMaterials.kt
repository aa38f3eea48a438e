package com.bralefen.dylayout

import kotlin.math.sin

/**
 * Written for the build (the first commit lacks it; from AudioWaveCanvasView, which strokes or fills
 * its sixteen layers with the materials at the same index): one colour family, the particles and
 * fills faint, the outlines stronger, their opacity breathing with the phase and the wave's strength.
 */
internal object AudioWaveMaterials {
    private val base = WaveColor(0.55, 0.85, 1.0)
    private val light = WaveColor(1.0, 1.0, 1.0)
    private val deep = WaveColor(0.35, 0.45, 1.0)

    fun build(geometry: WaveGeometry, phase: Double): List<WaveMaterial> {
        val pulse = 0.85 + 0.15 * sin(phase * 6.0)
        val strength = (0.4 + geometry.strongest * 0.6).coerceIn(0.0, 1.0) * pulse
        return listOf(
            WaveMaterial(light, 0.35 * strength),                              // 0 particles
            WaveMaterial(base, 0.25 * strength),                               // 1 ring
            WaveMaterial(base, 0.3 * strength, width = 0.6),                   // 2 spokes
            WaveMaterial(base, 0.15 * strength, width = 1.0, round = true),    // 3 previous outline
            WaveMaterial(base, 0.3 * strength, width = 1.0, round = true),     // 4 current outline
            WaveMaterial(deep, 0.2 * strength, shadow = deep, shadowOpacity = 0.5, shadowRadius = 6.0), // 5 aura
            WaveMaterial(light, 0.6 * strength, width = 0.8, round = true),    // 6 sparks
            WaveMaterial(base, 0.2 * strength),                                // 7 main fill
            WaveMaterial(base, 0.8 * strength, width = 1.5, round = true, shadow = base, shadowOpacity = 0.6, shadowRadius = 4.0), // 8 main outline
            WaveMaterial(light, 0.7 * strength, width = 1.0, round = true),    // 9 highlight
            WaveMaterial(deep, 0.15 * strength),                               // 10 facets
            WaveMaterial(base, 0.3 * strength, width = 0.5),                   // 11 facet edges and ribs
            WaveMaterial(light, 0.2 * strength, width = 0.3),                  // 12 fine edges
            WaveMaterial(base, 0.5 * strength),                                // 13 bright particles
            WaveMaterial(deep, 0.3 * strength),                                // 14 inner fill
            WaveMaterial(light, 0.5 * strength, width = 0.8),                  // 15 inner outline
        )
    }
}
