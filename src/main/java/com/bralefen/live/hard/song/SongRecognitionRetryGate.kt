/*
 * Remembers the latest prepare failure, keyed by generation and input config, and reports whether
 * a retry for that same pair is still inside the backoff window. Only one failure is held at a
 * time, so a new record replaces the old one. A query for a different pair drops the stored
 * failure, as does a query after the window has passed.
 */
package com.bralefen.live.hard.song

class SongRecognitionRetryGate(
    private val prepareRetryBackoffMs: Long = 30_000L
) {
    private data class PrepareFailure(
        val generation: Long,
        val inputConfig: SongRecognitionInputConfig,
        val failedAtElapsedMs: Long
    )

    private var lastFailure: PrepareFailure? = null

    @Synchronized
    fun recordFailure(
        generation: Long,
        inputConfig: SongRecognitionInputConfig,
        nowMs: Long
    ) {
        lastFailure = PrepareFailure(generation, inputConfig, nowMs)
    }

    @Synchronized
    fun clearFailure(
        generation: Long,
        inputConfig: SongRecognitionInputConfig
    ) {
        lastFailure?.let { failure ->
            if (failure.generation == generation && failure.inputConfig == inputConfig) {
                lastFailure = null
            }
        }
    }

    @Synchronized
    fun reset() {
        lastFailure = null
    }

    @Synchronized
    fun isInBackoff(
        generation: Long,
        inputConfig: SongRecognitionInputConfig,
        nowMs: Long
    ): Boolean {
        val failure = lastFailure ?: return false
        if (failure.generation != generation || failure.inputConfig != inputConfig) {
            lastFailure = null
            return false
        }
        // With the 30 000 ms default, a failure at 1000 ms blocks up to 30999 ms; from 31000 ms
        // the failure is cleared and false returned.
        return if (nowMs - failure.failedAtElapsedMs < prepareRetryBackoffMs) {
            true
        } else {
            lastFailure = null
            false
        }
    }

    companion object
}
