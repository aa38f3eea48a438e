package com.bralefen.manager.copyright

object CopyrightReportCalculator {

    fun withPosition(snapshot: CopyrightSessionSnapshot, positionMs: Long): CopyrightSessionSnapshot {
        // Negative positions are stored as 0, e.g. -50 becomes 0.
        val safePositionMs = maxOf(positionMs, 0L)
        return snapshot.copy(lastKnownPositionMs = safePositionMs)
    }

    /**
     * 按累计播放时长（秒）与起止播放位置生成上报载荷。
     */
    fun buildPayload(
        snapshot: CopyrightSessionSnapshot,
        reason: CopyrightFinishReason,
        timestamp: String,
    ): CopyrightReportPayload {
        val reportStartMs = snapshot.firstStartPositionMs.coerceAtLeast(0L)
        // The end position prefers the last known position, so it reflects where playback actually
        // stopped.
        val reportEndMs = reportTimeOf(snapshot)
        // playDurationSec truncates to whole seconds, e.g. 2999 ms reports 2; start and end are
        // clamped into 0..Int.MAX_VALUE.
        return CopyrightReportPayload(
            songId = snapshot.meta.songId,
            timestamp = timestamp,
            playDurationSec = (snapshot.accumulatedPlayDurationMs / 1000L).toInt(),
            mediaType = snapshot.meta.mediaType,
            fileType = snapshot.meta.fileType,
            startPositionMs = clampToInt(reportStartMs),
            endPositionMs = clampToInt(reportEndMs),
            sceneId = snapshot.meta.sceneId,
            terminalId = snapshot.meta.terminalId,
            finishReason = reason.name,
            sessionId = snapshot.meta.sessionId,
        )
    }

    /**
     * 按墙钟时间结算未闭合的播放段。
     */
    fun tickWallClock(
        snapshot: CopyrightSessionSnapshot,
        currentWallClockMs: Long,
    ): CopyrightSessionSnapshot {
        // A snapshot that is already closed comes back unchanged, so calling this twice does not
        // count a segment twice.
        if (!snapshot.isPlaying) return snapshot

        // The end is never earlier than the segment start, e.g. start 5000 with last known 3000
        // gives 5000.
        val resolvedEndMs = maxOf(
            snapshot.lastKnownPositionMs,
            snapshot.currentOpenSegmentStartPositionMs,
        )
        // Example: a segment opened at elapsed 10000 and settled at 13500 adds 3500 ms; a clock
        // that went backwards adds 0.
        val segmentDurationMs = maxOf(
            currentWallClockMs - snapshot.currentOpenSegmentStartElapsedMs,
            0L,
        )

        return snapshot.copy(
            firstStartPositionMs = pickAccumulatedMs(snapshot),
            lastEndPositionMs = resolvedEndMs,
            accumulatedPlayDurationMs = snapshot.accumulatedPlayDurationMs + segmentDurationMs,
            currentOpenSegmentStartPositionMs = 0L,
            currentOpenSegmentStartElapsedMs = 0L,
            isPlaying = false,
        )
    }

    /**
     * 按播放位置结算未闭合的播放段。
     */
    fun settleSnapshot(snapshot: CopyrightSessionSnapshot): CopyrightSessionSnapshot {
        if (!snapshot.isPlaying) return snapshot

        val resolvedEndMs = maxOf(
            snapshot.lastKnownPositionMs,
            snapshot.currentOpenSegmentStartPositionMs,
        )
        // Example: start 5000, last known 8000 adds 3000 ms; a seek backwards is raised to the
        // start by resolvedEndMs, so it adds 0.
        val segmentDurationMs = maxOf(
            resolvedEndMs - snapshot.currentOpenSegmentStartPositionMs,
            0L,
        )

        return snapshot.copy(
            firstStartPositionMs = pickAccumulatedMs(snapshot),
            lastEndPositionMs = resolvedEndMs,
            accumulatedPlayDurationMs = snapshot.accumulatedPlayDurationMs + segmentDurationMs,
            currentOpenSegmentStartPositionMs = 0L,
            currentOpenSegmentStartElapsedMs = 0L,
            isPlaying = false,
        )
    }

    /**
     * 是否已经发生过播放推进。
     */
    fun hasProgress(snapshot: CopyrightSessionSnapshot): Boolean {
        // Any single positive field counts, so a segment that has only opened (nonzero elapsed
        // start) already counts as progress.
        return snapshot.firstStartPositionMs > 0L ||
            snapshot.currentOpenSegmentStartElapsedMs > 0L ||
            snapshot.accumulatedPlayDurationMs > 0L ||
            snapshot.lastEndPositionMs > 0L
    }

    /**
     * 播放结束位置优先取最近已知播放位置，其次取上一段的结束位置。
     */
    private fun reportTimeOf(snapshot: CopyrightSessionSnapshot): Long {
        // Example: last known 0 and last end 42000 give 42000; if both are 0, the result is 0.
        return when {
            snapshot.lastKnownPositionMs > 0L -> snapshot.lastKnownPositionMs
            snapshot.lastEndPositionMs > 0L -> snapshot.lastEndPositionMs
            else -> 0L
        }
    }

    /**
     * Once there is progress before the open segment, firstStartPositionMs is kept even if it is 0;
     * otherwise the open segment's start is used.
     */
    private fun pickAccumulatedMs(snapshot: CopyrightSessionSnapshot): Long {
        return when {
            // Zeroing the elapsed start hides the open segment, so only earlier segments count.
            // Example: a first segment opening at 12000 gives 12000, but after an earlier segment
            // that accumulated 3000 ms, a firstStart of 0 is kept.
            hasProgress(snapshot.copy(currentOpenSegmentStartElapsedMs = 0L)) -> snapshot.firstStartPositionMs
            snapshot.currentOpenSegmentStartPositionMs > 0L -> snapshot.currentOpenSegmentStartPositionMs
            else -> 0L
        }
    }

    private fun clampToInt(value: Long): Int {
        return when {
            // Example: 3000000000 becomes Int.MAX_VALUE, and -1 becomes 0.
            value < 0L -> 0
            value > Int.MAX_VALUE.toLong() -> Int.MAX_VALUE
            else -> value.toInt()
        }
    }
}
