package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A room's audience list as the audience request answers it, parsed into ChatAudiences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetAudienceHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/AUDIENCES.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":5,"guardid":"g1","maixuWaittime":30,
                   "audiences":[{"userid":"a1","nickname":"Ann"},{"uid":"a2","nickname":"Bo"}],
                   "guard":{"uid":"g1","nickname":"Cy","isAtRoom":true},
                   "knight_group_bus":{"display":false}}}"""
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
    fun audienceAnswerBecomesChatAudiences() = runBlocking {
        val response = withTimeout(10_000) { fetchAudiences("r1") }
        val audiences = response.getData()!!
        assertEquals(1401, audiences.type)
        assertEquals("r1", audiences.relateid)
        assertEquals(5L, audiences.version)
        assertEquals(listOf("a1", "a2"), audiences.audiences.map { it.uid })
        assertEquals("g1", audiences.guardID)
        assertEquals(30L, audiences.maixuWaittime)
        assertTrue(audiences.guard2.isAtRoom)
        assertFalse(audiences.knightGroupBusBean.display)
        assertNull(response.e)
    }
}
