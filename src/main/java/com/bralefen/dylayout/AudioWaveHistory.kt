/*
 * Keeps the two most recent accepted main-ring frames, thinning updates by phase.
 */
package com.bralefen.dylayout

class AudioWaveHistory {
    var currentPoints: List<WavePoint> = emptyList()
        private set
    var previousPoints: List<WavePoint> = emptyList()
        private set

    private var lastPhase = 0.0

    fun reset() {
        currentPoints = emptyList()
        previousPoints = emptyList()
        lastPhase = 0.0
    }

    /**
     * Accepts a frame when lastPhase is not positive, as after reset, or when phase has advanced
     * at least 0.070; any other frame is ignored.
     */
    fun pushFrame(main: List<WavePoint>, phase: Double) {
        if (lastPhase <= 0.0 || phase - lastPhase >= 0.070) {
            previousPoints = currentPoints
            currentPoints = main.toList()
            lastPhase = phase
        }
    }
}
