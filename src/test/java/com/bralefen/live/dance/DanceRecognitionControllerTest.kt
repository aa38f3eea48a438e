package com.bralefen.live.dance

import android.app.Application
import com.bralefen.video_render.detector.DanceDetectionParams
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A dance result of the room's own channel is reported with the anchor and live; another channel's is dropped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DanceRecognitionControllerTest {

    private val sent = mutableListOf<Map<*, *>>()
    private val sender = object : DanceMetricsSender {
        override fun isReady() = true
        override fun send(scnInfos: Map<*, *>, metrics: Map<*, *>): Int {
            sent += scnInfos
            return 0
        }
    }

    private fun controller(musicId: String) = DanceRecognitionController(
        object : DanceRecognitionSessionProvider {
            override val uid = "42"
            override val sessionId = "live1"
            override val musicId = musicId
            override val cameraEffectWidget: LiveCameraEffectWidget? = null
        },
        " song ", DanceDetectionParams(), DanceMetricsReporter(sender)
    )

    @Test
    fun resultOfTheExpectedChannelIsReportedAndAnotherChannelsIsDropped() {
        val result = DanceRecognitionResultSnapshot(0.9f, 0.05f, 0.03f, 0.02f, 1, 2L, "m1")
        val own = controller("song")
        own.reportResult(result) { "7.0" }
        assertEquals(mapOf("uid" to 42L, "liveid" to "live1", "version" to "7.0", "modelVersion" to "m1"), sent.single())
        assertEquals(DanceMetricsReportStatus.SENT, own.getMonitorSnapshot().lastReportStatus)
        own.release("test")

        val other = controller("other")
        other.reportResult(result) { "7.0" }
        assertEquals(1, sent.size)
        other.release("test")
    }
}
