/*
 * Collects each label's peak smoothed score that meets its threshold into fixed-length time
 * windows. It emits a finished report window when the interval has elapsed or the model version
 * changes. aggregate is called repeatedly: the first call starts the clock, and later calls may
 * close the previous window before folding in the current targets, so those targets always land in
 * the new window. A window with no qualifying values is dropped rather than emitted, and reset
 * returns the instance to its unstarted state.
 */
package com.bralefen.live.hard.song

import java.util.EnumMap

internal class SongRecognitionWindowAggregator(
    private val windowMs: Long = DEFAULT_WINDOW_MS
) {
    private var started = false
    private var windowStartMs = 0L
    private var modelVersion: String? = null
    /**
     * Best value per label for the open window; the EnumMap keeps at most one entry per label.
     */
    private val valuesByLabel = EnumMap<SongRecognitionLabel, SongRecognitionReportValue>(
        SongRecognitionLabel::class.java
    )

    fun aggregate(
        session: SongRecognitionSessionSnapshot,
        inputConfig: SongRecognitionInputConfig,
        thresholds: SongRecognitionThresholds,
        targets: List<SongRecognitionTarget>,
        nowMs: Long,
        reason: String,
        modelVersion: String?
    ): List<SongRecognitionReportWindow> {
        val windows = mutableListOf<SongRecognitionReportWindow>()
        // The first call only opens a window at nowMs. With a positive windowMs the elapsed time
        // is zero and the model matches, so nothing is closed.
        if (!started) {
            started = true
            windowStartMs = nowMs
            this.modelVersion = modelVersion
        }
        val isSameModel = this.modelVersion == modelVersion
        // Close the current window when its interval has elapsed or the model version changed.
        if (nowMs - windowStartMs >= windowMs || !isSameModel) {
            // The end is capped at windowStartMs + windowMs: with start 0, window 1000 and now
            // 2500, the end is 1000 and the next window starts at 2500, so 1000 to 2500 falls in
            // no window.
            buildWindow(
                session = session,
                inputConfig = inputConfig,
                reason = reason,
                windowEndMs = minOf(nowMs, windowStartMs + windowMs)
            )?.let(windows::add)
            windowStartMs = nowMs
            this.modelVersion = modelVersion
        }

        targets.forEach { target ->
            val threshold = thresholds.thresholdFor(target.label)
            if (target.smoothedScore >= threshold) {
                val existing = valuesByLabel[target.label]
                // Keeps only the highest smoothed score per label, with the raw score and active
                // flag from that same target; on a tie the earlier value stays.
                if (existing == null || target.smoothedScore > existing.maxSmoothedScore) {
                    valuesByLabel[target.label] = SongRecognitionReportValue(
                        label = target.label,
                        maxSmoothedScore = target.smoothedScore,
                        rawScoreAtMax = target.score,
                        threshold = threshold,
                        active = target.active
                    )
                }
            }
        }
        return windows
    }

    fun reset() {
        started = false
        windowStartMs = 0L
        modelVersion = null
        valuesByLabel.clear()
    }

    private fun buildWindow(
        session: SongRecognitionSessionSnapshot,
        inputConfig: SongRecognitionInputConfig,
        reason: String,
        windowEndMs: Long
    ): SongRecognitionReportWindow? {
        if (!started || valuesByLabel.isEmpty()) {
            return null
        }
        // Values are ordered by the declaration order of SongRecognitionLabel, not by insertion.
        val values = SongRecognitionLabel.entries.mapNotNull(valuesByLabel::get)
        val window = SongRecognitionReportWindow(
            scene = session.scene,
            songId = session.songId,
            liveId = session.liveId,
            uid = session.uid,
            reportVersion = session.reportVersion,
            trackIndex = session.trackIndex,
            playMusicVolume = session.playMusicVolume,
            playMusicVolumeReportThreshold = session.cloudConfig.playMusicVolumeReportThreshold,
            inputConfig = inputConfig,
            windowStartMs = windowStartMs,
            windowEndMs = windowEndMs,
            reason = reason,
            values = values,
            modelVersion = modelVersion
        )
        valuesByLabel.clear()
        return window
    }

    companion object {
        private const val DEFAULT_WINDOW_MS = 1000L
    }
}
