package com.bralefen.nearby.live

import android.app.Application
import com.bralefen.kotlin.Either
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The nearby-live page goes to the feed backend with its gender and comes back transformed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetNearbyLiveServiceTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "feed/getNearby.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"30","more":true,"feeds":[]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun nearbyPageReachesBackendAndIsTransformed() {
        val done = CountDownLatch(1)
        var result: Either<*, String>? = null
        GetNearbyLiveService.fetchWithTransform(GetNearbyLiveParams(gender = 2), { result = it; done.countDown() }) {
            "${it.offset}/${it.more}"
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (done.count > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            done.await(50, TimeUnit.MILLISECONDS)
        }
        assertEquals("30/true", (result as Either.Right<*>).b)
        val sent = backend.requests().single { it.path == "/feed/getNearby" }
        assertTrue(sent.toString(), sent.toString().contains("gender=2"))
    }
}
