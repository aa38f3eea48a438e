package com.bralefen.view.payBean.extraTitle

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift panel's extra title is loaded from the server for the room and handed to listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftExtraTitleManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "WALLET/GIFT_EXTRA_TITLE.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"gift":{"url":"https://x.example/p?from=title"},"first_charge_guide":{"url":"g"}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun titleOfTheRoomReachesListenersUntilCleared() {
        val got = AtomicReference<GiftExtraTitleBean>()
        val listener = GiftExtraTitleManager.GiftExtraTitleListener { got.set(it) }
        val manager = GiftExtraTitleManager.getInstance()
        manager.addListener(listener)
        manager.requestExtraTitle("L5", 1, "A3", true)
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val bean = got.get()
        assertEquals("https://x.example/p?from=title", bean.gift.url)
        assertEquals("g", bean.first_charge_guide.url)
        assertTrue(bean.initWatchRoom)
        assertTrue(backend.requests().last().body.contains("liveid=L5"))

        manager.clear()
        assertNull(manager.current)
    }
}
