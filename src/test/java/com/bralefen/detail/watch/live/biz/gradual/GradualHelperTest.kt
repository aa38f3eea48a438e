package com.bralefen.detail.watch.live.biz.gradual

import com.bralefen.bean.KnightBean
import com.bralefen.detail.refactor.DataSupport
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A room's chat history, fetched from the server, becomes history chat lines. */
@RunWith(RobolectricTestRunner::class)
class GradualHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Other/CHAT_HISTORY.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"messages":[
                   {"content":"hi","userinfo":{"uid":"u1","nickname":"Ann"}},
                   {"content":"yo","userinfo":{"uid":"u2","nickname":"Bo"}}],
                   "data":{"1":{"clubName":"K","levelIcon":"i"},"x":{"clubName":"K","levelIcon":"i"},
                   "0":{"clubName":"","levelIcon":"i"}}}}"""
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
    fun historyBecomesChatLines() {
        val pending = CoroutineScope(Dispatchers.IO).async { fetchChatHistory("r7") }
        for (i in 0 until 200) {
            if (pending.isCompleted) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val lines = runBlocking { withTimeout(1_000) { pending.await() } }
        assertEquals(listOf("hi", "yo"), lines.map { it.text })
        assertTrue(lines.all { it.isHistory && it.type == 9 && it.roomId == "r7" })
        assertEquals("u2", lines[1].mAuthorBean.uid)
        assertEquals("/Other/CHAT_HISTORY", backend.requests()[0].path)
        assertTrue(backend.requests()[0].query.contains("rid=r7"))
    }

    @Test
    fun knightBadgesAreKeyedByMessageIndex() {
        val valid = KnightBean().apply { clubName = "K"; levelIcon = "i" }
        val map = DataSupport.getKnightBean(hashMapOf("1" to valid, "x" to valid, "0" to KnightBean()))
        assertEquals(mapOf(1 to valid), map)
    }
}
