package com.bralefen.live.leave

import android.app.Application
import android.os.Looper
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
<<<<<<< HEAD
import org.junit.Assert.assertTrue
=======
import org.junit.Assert.assertNotNull
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

<<<<<<< HEAD
/** The lives offered to a viewer who leaves a room come from /retain/feed with their anchor, stream and relay. */
=======
/** The live rooms offered to a viewer who leaves a room, as /retain/feed answers them. */
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeaveSaveInfoManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "retain/feed.json").apply { parentFile!!.mkdirs() }.writeText(
<<<<<<< HEAD
                """{"errno":0,"errmsg":"","data":{"interval":30,"feeds":[{"label":"hot",
                   "feed":{"author":{"nickname":"Ann","uid":"u1"},
                   "feed":{"sn":"s1","image":"i.png","current_heat":12,"pull_url":"rtmp://x","relateid":"r1"},
                   "relay":{"usign":"sig","usign_ext":"ext"}}}]}}"""
=======
                """{"errno":0,"errmsg":"","data":{"interval":10,"feeds":[
                   {"label":"hot","feed":{"feed":{"sn":"s1","relateid":"r1","current_heat":12},
                    "author":{"uid":"u1","nickname":"Ann"},"relay":{"usign":"x"}}}]}}"""
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
            )
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }
    }

    @Test
<<<<<<< HEAD
    fun answerBecomesSaveLiveFeeds() {
        var result: SaveLiveInfoEntity? = null
        var failed = false
        LeaveSaveInfoManager.getSaveInfo("1", "a1", { result = it }, { failed = true })
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && !failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val entity = result!!
        assertEquals(30, entity.interval)
        val feed = entity.feeds.single()
        assertEquals("hot", feed.label)
        assertEquals("u1", feed.feed?.author?.uid)
        assertEquals("r1", feed.feed?.feed?.relateid)
        assertEquals("sig", feed.feed?.relay?.usign)
        assertTrue(backend.requests().any { it.path == "/retain/feed" && it.query.contains("author=a1") })
=======
    fun retainedRoomsAreParsedFromTheAnswer() {
        var got: SaveLiveInfoEntity? = null
        LeaveSaveInfoManager.getSaveInfo("1", "a1", { got = it }, {})
        val end = System.currentTimeMillis() + 10_000
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(got)
        val entity = got!!
        assertEquals(10, entity.interval)
        assertEquals("hot", entity.feeds.single().label)
        assertEquals("r1", entity.feeds.single().feed?.feed?.relateid)
        assertEquals("u1", entity.feeds.single().feed?.author?.uid)
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
    }
}
