package com.bralefen.bar.manager

import android.os.Looper
import com.bralefen.bar.bean.BarSyncPullBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bar's sync pull asks /sync/pull for its bar and hands pepper_bar values to their listener. */
@RunWith(RobolectricTestRunner::class)
class BarSyncPullTest {
    private var backend: BackendStandIn? = null
    private val pull = BarSyncPull()

    @After
    fun stop() {
        pull.stop()
        backend?.let { TestBackend.stop(it) }
    }

    private fun serve(key: String, callfreq: Int = 10, value: String = "{\"drunk\":3}"): BackendStandIn {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "sync").mkdirs()
        File(data, "sync/pull.json").writeText(
            "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"key\":\"$key\",\"callfreq\":$callfreq," +
                "\"msg\":{\"pepper_bar\":$value}}}"
        )
        return TestBackend.start(data).also { backend = it }
    }

    /** Starts pulling for bar b1 and runs the main looper until the first answer was handled. */
    private fun pullOnce(server: BackendStandIn): BarSyncPullBean.MessageBean? {
        var received: BarSyncPullBean.MessageBean? = null
        pull.registerListener(BarSyncPull.PEPPER_BAR) { received = it }
        pull.start("b1")
        val end = System.currentTimeMillis() + 10_000
        while (server.requests().none { it.path == "/sync/pull" } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return received
    }

    @Test
    fun theBarsValueReachesItsListener() {
        val server = serve("b1")

        val message = pullOnce(server)

        assertEquals(3, message!!.pepper_bar.asJsonObject.get("drunk").asInt)
        val query = server.requests().first { it.path == "/sync/pull" }.query
        assertTrue(query, query.contains("type=pepper_bar") && query.contains("key=b1") && query.contains("id=0"))
    }

    @Test
    fun anAnswerWithoutACallFrequencyStillReachesItsListener() {
        val server = serve("b1", callfreq = 0)

        val message = pullOnce(server)

        assertEquals(3, message!!.pepper_bar.asJsonObject.get("drunk").asInt)
    }

    @Test
    fun anAnswerForAnotherBarIsDropped() {
        val server = serve("b2")

        assertNull(pullOnce(server))
    }

    @Test
    fun theNextPullAsksFromTheDeliveredVersion() {
        val server = serve("b1", callfreq = 1, value = "{\"drunk\":3,\"version\":7}")

        pullOnce(server)
        val end = System.currentTimeMillis() + 5_000
        while (server.requests().count { it.path == "/sync/pull" } < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }

        val query = server.requests().last { it.path == "/sync/pull" }.query
        assertTrue(query, Regex("(^|&)id=7(&|$)").containsMatchIn(query))
    }
}
