/*
 * Records elapsed-realtime marks for a live room's entry, play start, loading start and first
 * frame, and reports the derived durations once per first frame. Call markCreate or
 * markSlideEnter, then markPlayStart, optionally markLoadingStart, then onFirstFrame; reset clears
 * the marks for the next entry.
 */
package com.bralefen.detail.watch.live

import android.os.SystemClock
import com.bralefen.apmlibrary.ReportManager

class LiveWatchContainerTimeline {
    private var createTime = 0L
    private var playStartTime = 0L
    private var loadingStartTime = 0L
    private var firstFrameTime = 0L
    private var isSlide = false

    fun markCreate() {
        createTime = SystemClock.elapsedRealtime()
        loadingStartTime = 0
    }

    fun markSlideEnter() {
        createTime = SystemClock.elapsedRealtime()
        isSlide = true
        loadingStartTime = 0
    }

    fun markPlayStart() {
        playStartTime = SystemClock.elapsedRealtime()
    }

    fun markLoadingStart() {
        loadingStartTime = SystemClock.elapsedRealtime()
    }

    fun onFirstFrame() {
        // Only the first frame after a reset is reported; later calls return early.
        if (firstFrameTime != 0L) {
            return
        }
        firstFrameTime = SystemClock.elapsedRealtime()
        reportFirstFrame()
    }

    fun reset() {
        createTime = 0L
        playStartTime = 0L
        loadingStartTime = 0L
        firstFrameTime = 0L
        clickPlay = false
        fallbackStart = 0L
        isSlide = false
    }

    private fun reportFirstFrame(): Result<Unit> = kotlin.runCatching {
        // A slide entry measures from markSlideEnter; a click entry measures from the companion's
        // fallbackStart instead.
        val base = if (isSlide) createTime else fallbackStart

        // Each value is clamped to 0..9999 ms; e.g. base 1000, play 1300 and first frame 1800 give
        // play 300, firstFrame 500 and create 800.
        val playTime = (playStartTime - base).coerceIn(durationRange)
        val firstFrame = (firstFrameTime - playStartTime).coerceIn(durationRange)
        val createTime = (firstFrameTime - base).coerceIn(durationRange)
        // Zero when no loading mark was set since the last markCreate, markSlideEnter or reset.
        val loadingTime = if (loadingStartTime != 0L) {
            (firstFrameTime - loadingStartTime).coerceIn(durationRange)
        } else {
            0L
        }

        val metric = mapOf(
            "create" to createTime.toDouble(),
            "play" to playTime.toDouble(),
            "duration" to createTime.toDouble(),
            "firstFrame" to firstFrame.toDouble(),
            "loadingTime" to loadingTime.toDouble()
        )

        val map = mapOf(
            "liveType" to "秀场",
            "enterType" to if (isSlide) "滑动" else "点击",
            "clickPlay" to "$clickPlay"
        )
        "map:$map"
        "metric:$metric"
        ReportManager.reportMetrics(
            "live_first_frame_new",
            map,
            metric
        )
    }

    companion object {
        private val durationRange = 0L until 10000L
        /**
         * Shared by every timeline instance, and zeroed by any instance's reset.
         */
        private var fallbackStart: Long = 0
        private var clickPlay: Boolean = false

        fun setClickPlay(value: Boolean) {
            clickPlay = value
        }

        fun setFallbackStart(value: Long) {
            fallbackStart = value
        }
    }


}
