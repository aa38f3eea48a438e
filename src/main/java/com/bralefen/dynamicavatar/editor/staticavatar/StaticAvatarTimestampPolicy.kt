package com.bralefen.dynamicavatar.editor.staticavatar

internal object StaticAvatarTimestampPolicy {
    // Candidate timestamps every 200 ms from the start up to, but excluding, the duration.
    fun sampleTimestamps(durationMs: Long): List<Long> {
        // Zero or negative durations give no candidates. For example, 500 ms gives 0, 200 and 400.
        if (durationMs <= 0L) return emptyList()
        return buildList {
            var timestampMs = 0L
            while (timestampMs < durationMs) {
                add(timestampMs)
                timestampMs += 200L
            }
        }
    }
}
