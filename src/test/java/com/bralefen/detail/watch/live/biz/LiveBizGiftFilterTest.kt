package com.bralefen.detail.watch.live.biz

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The room's gift filter asks the wallet for the host's gift filter of a gift platform once: a
 * platform already filtered is not asked again unless forced. Without a host id nothing is asked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveBizGiftFilterTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "WALLET/GIFT_FILTER_LIST.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"room_show_category":1}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun filterRequests() = backend.requests().filter { it.path == "/WALLET/GIFT_FILTER_LIST" }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun LiveBizGiftFilter.await(platform: Int, force: Boolean = false): Boolean {
        val result: Deferred<Boolean> =
            GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { filterForPlatform(platform, force) }
        val deadline = System.currentTimeMillis() + 10_000
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return result.getCompleted()
    }

    @Test
    fun platformIsAskedOnceUnlessForced() {
        signIn()
        val filter = LiveBizGiftFilter("42", "p9", "r7")

        assertTrue(filter.await(3))
        val first = filterRequests().single()
        assertTrue(first.body.contains("anchor_uid=42") && first.body.contains("platform=3")
            && first.body.contains("public_room_id=p9") && first.body.contains("room_id=r7"))

        assertTrue(filter.await(3))
        assertEquals(1, filterRequests().size)
        assertTrue(filter.await(3, force = true))
        assertEquals(2, filterRequests().size)
    }

    @Test
    fun withoutHostNothingIsAsked() {
        signIn()
        val before = filterRequests().size
        assertFalse(LiveBizGiftFilter(null, "p9", "r7").await(3))
        assertEquals(before, filterRequests().size)
    }
}
