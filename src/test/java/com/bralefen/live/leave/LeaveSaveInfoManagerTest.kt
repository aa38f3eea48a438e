package com.bralefen.live.leave

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live rooms offered to a viewer who leaves a room, as /retain/feed answers them. */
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
                """{"errno":0,"errmsg":"","data":{"interval":10,"feeds":[
                   {"label":"hot","feed":{"feed":{"sn":"s1","relateid":"r1","current_heat":12},
                    "author":{"uid":"u1","nickname":"Ann"},"relay":{"usign":"x"}}}]}}"""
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
    }
}
