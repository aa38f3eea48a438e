package com.bralefen.video_render.detector

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MultimodalSingingDetectorTest {

    private class RecordingSdk : MultimodalSingingSdk {
        var callback: ((MultimodalSingingSdkResult) -> Unit)? = null
        var config: Map<String, Any?> = emptyMap()

        override fun initialize(config: Map<String, Any?>, callback: (MultimodalSingingSdkResult) -> Unit): Int {
            this.config = config
            this.callback = callback
            return 0
        }

        override fun pushAudio(buffer: ByteBuffer, size: Int, sampleRate: Int, channels: Int, samples: Int,
                               format: Int, timestampMs: Long, samplePosition: Long): Int = 0

        override fun pushFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, rotation: Int,
                               frameId: Long, timestampMs: Long, face: Any?): Int = 0

        override fun reset(): Int = 0
        override fun close() {}
    }

    /** A started detector hands the SDK's results to its listener with its own and the SDK's generation. */
    @Test
    fun startedDetectorDeliversSdkResults() {
        val sdk = RecordingSdk()
        val ready = CountDownLatch(1)
        val results = ArrayList<MultimodalSingingResultSnapshot>()
        val detector = MultimodalSingingDetector(
            sdkFactory = { sdk },
            contextInitializer = { true },
            lifecycleExecutor = Executors.newSingleThreadExecutor(),
            modelDirectoryValidator = { true },
            logger = {},
            initConfigReader = { "{\"multimodal_singing_recognition\":{\"startWindowMs\":4000}}" },
        )
        detector.setListener(object : MultimodalSingingDetector.Listener {
            override fun onState(state: Int, errorCode: Int, generation: Long) {
                if (state == 2) ready.countDown()
            }

            override fun onResult(result: MultimodalSingingResultSnapshot) {
                results.add(result)
            }
        })
        detector.start("/models/singing", null)
        assertTrue(ready.await(5, TimeUnit.SECONDS))
        assertEquals("/models/singing", sdk.config["modelDirectory"])
        assertEquals(4000, sdk.config["startWindowMs"])

        sdk.callback!!(MultimodalSingingSdkResult(7L, 1, true, 0.9f, 1L, 3.0, 1.0, "ok", "v2"))

        assertEquals(1, results.size)
        assertEquals(1L, results[0].generation)
        assertEquals(7L, results[0].sdkGeneration)
        assertEquals(1, results[0].summaryState)
        assertEquals("ok", results[0].message)
        detector.close()
    }
}
