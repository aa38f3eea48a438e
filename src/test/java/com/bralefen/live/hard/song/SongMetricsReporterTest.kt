package com.bralefen.live.hard.song

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SongMetricsReporterTest {

    private class Captured : SongSingMetricsSender {
        var scene: Map<*, *>? = null
        var metrics: Map<*, *>? = null
        override fun sendMetrics(scnInfos: Map<*, *>, metrics: Map<*, *>): Int {
            scene = scnInfos
            this.metrics = metrics
            return 0
        }
    }

    private fun window(scene: KtvRecognitionScene, values: List<SongRecognitionReportValue>) =
        SongRecognitionReportWindow(
            scene = scene, songId = "s1", liveId = " l1 ", uid = 42L, reportVersion = "1.0",
            trackIndex = 0, playMusicVolume = 0.8f, playMusicVolumeReportThreshold = 0.5,
            inputConfig = SongRecognitionInputConfig(16000, 1, 1), windowStartMs = 0L, windowEndMs = 1000L,
            reason = "end", values = values, modelVersion = "m2"
        )

    /** A recognizer answer becomes targets: unknown labels are dropped, smoothed_score falls back to score. */
    @Test
    fun parsedTargetsAreReportedWithTheirScene() {
        val parsed = SongRecognitionResultParser.parseResult(
            """{"targets":[{"label":"singing","score":0.7},{"label":"opera","score":0.9},
               {"label":"Music","score":0.2,"smoothed_score":0.3}]}"""
        )
        assertEquals(listOf(SongRecognitionLabel.SINGING, SongRecognitionLabel.MUSIC), parsed.targets.map { it.label })
        assertEquals(0.7, parsed.targets[0].smoothedScore, 1e-9)

        val values = parsed.targets.map { SongRecognitionReportValue(label = it.label, maxSmoothedScore = it.smoothedScore, rawScoreAtMax = it.score, threshold = 0.5, active = it.active) }
        val sender = Captured()
        val result = SongMetricsReporter(sender).report(window(KtvRecognitionScene.LIVE_SHOW, values))
        assertEquals(SongMetricsReportStatus.SENT, result.status)
        assertEquals(mapOf("uid" to 42L, "liveid" to "l1", "version" to "1.0", "business" to 1, "modelVersion" to "m2"), sender.scene)
        assertEquals(mapOf("singing" to 0.7f, "music" to 0.3f), sender.metrics)
    }

    /** Scenes without a business id are skipped before anything is sent. */
    @Test
    fun linkMicSceneIsNotReported() {
        val sender = Captured()
        val result = SongMetricsReporter(sender).report(
            window(KtvRecognitionScene.RTC_LINK_MIC, listOf(SongRecognitionReportValue(label = SongRecognitionLabel.SINGING, maxSmoothedScore = 0.5, rawScoreAtMax = 0.5, threshold = 0.5, active = true)))
        )
        assertEquals("unsupportedBusinessScene", result.reason)
        assertNull(sender.scene)
    }
    /** A window keeps, per label, the best score that met its threshold, and closes after its interval. */
    @Test
    fun windowKeepsBestScoresAboveThreshold() {
        val session = SongRecognitionSessionSnapshot(generation = 1L, scene = KtvRecognitionScene.LIVE_SHOW, songId = "s1",
            liveId = "l1", uid = 42L, reportVersion = "1.0", trackIndex = 0, isPlaying = true)
        val thresholds = SongRecognitionThresholds(0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5)
        val input = SongRecognitionInputConfig(16000, 1, 1)
        val aggregator = SongRecognitionWindowAggregator(windowMs = 1000L)
        fun target(label: SongRecognitionLabel, score: Double) = SongRecognitionTarget(label, score, score, score >= 0.5)

        assertEquals(0, aggregator.aggregate(session, input, thresholds,
            listOf(target(SongRecognitionLabel.SINGING, 0.6), target(SongRecognitionLabel.MUSIC, 0.4)), 0L, "tick", "m1").size)
        aggregator.aggregate(session, input, thresholds, listOf(target(SongRecognitionLabel.SINGING, 0.8)), 500L, "tick", "m1")
        val windows = aggregator.aggregate(session, input, thresholds, emptyList(), 1200L, "tick", "m1")

        assertEquals(1, windows.size)
        assertEquals(listOf(SongRecognitionLabel.SINGING), windows[0].values.map { it.label })
        assertEquals(0.8, windows[0].values[0].maxSmoothedScore, 1e-9)
        assertEquals(1000L, windows[0].windowEndMs)
    }
}
