package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A live room's audience comes from the server as its 1401 message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetAudienceHelperTest {

    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "LIVE/AUDIENCES.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"version":5,"maixuWaittime":30,"guardID":"8",
               "audiences":[{"uid":"8","nickname":"Bo"},{"uid":"9","nickname":"Cy"}]}}"""
        )
        if (System.getProperty(BackendStandIn.PROPERTY) == null) {
            ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
        }
        backend = BackendStandIn(data, null)
        backend.start(URI.create(HttpConstant.BACKEND).port)
        HttpClientNative.getInstance().client.connectionPool.evictAll()
    }

    @After
    fun stopBackend() {
        backend.stop()
        HttpClientNative.getInstance().client.connectionPool.evictAll()
    }

    @Test
    fun audienceAnswerBecomesTheRoomMessage() {
        val response = runBlocking { withTimeout(10_000) { fetchAudiences("77") } }
        val audiences = response.getData()!!
        assertEquals(1401, audiences.type)
        assertEquals("77", audiences.roomId)
        assertEquals(5L, audiences.version)
        assertEquals(30L, audiences.maixuWaittime)
        assertEquals(listOf("Bo", "Cy"), audiences.audiences.map { it.nickname })
        assertEquals("liveid=77", backend.requests().last().query.split("&").first { it.startsWith("liveid=") })
    }
}
