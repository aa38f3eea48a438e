package com.bralefen.network.service

import android.app.Application
import com.bralefen.network.CoreNetworkStarter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A Retrofit service of core.network against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataCenterServiceTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            write(data, "DataCenter/AuthorData/getAuthorLiveDaily.json",
                """{"errno":0,"errmsg":"","data":{"amount":7,"validDay":"3"}}""")
            write(data, "DataCenter/AuthorData/getAuthorLiveMonth.json",
                """{"errno":1001,"errmsg":"no data","data":null}""")
            backend = TestBackend.start(data)
            CoreNetworkStarter.init()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    @Test
    fun answerIsParsedAndRefusalGivesNull() = runBlocking {
        val daily = DataCenterService.authorDataGetAuthorLiveDaily(null)!!
        assertEquals(7, daily.amount)
        assertEquals("3", daily.validDay)
        val sent = backend.requests().last()
        assertEquals("/DataCenter/AuthorData/getAuthorLiveDaily", sent.path)
        assertEquals("dayId=", sent.query)
        assertNull(DataCenterService.authorDataGetAuthorLiveMonthly())
    }
}
