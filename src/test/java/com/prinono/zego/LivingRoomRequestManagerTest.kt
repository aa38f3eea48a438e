package com.prinono.zego

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.prinono.zego.bean.LiveRoomConfigBean
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's configuration request: it names the anchor and the live and hands the answer back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivingRoomRequestManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ACTIVITY/LIVE_ROOM_CONFIG.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"gift_activities":["lucky"],"icon_list":[{"activity_id":7,"title":"t"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun configRequestReachesTheBackendAndReturnsTheRoomConfig() {
        val answers = mutableListOf<LiveRoomConfigBean?>()
        val manager = LivingRoomRequestManager()
        manager.setmAuchorUid("1001")
        manager.setmLiveId("L9")
        manager.setRequestManagerCallBack(object : LivingRoomRequestManager.RequestManagerCallBack {
            override fun onSuccess(bean: LiveRoomConfigBean?) { answers.add(bean) }
            override fun onFailure() { answers.add(null) }
        })
        manager.RequestConfiger()
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val bean = answers.first()!!
        assertEquals(listOf("lucky"), bean.gift_activities)
        assertEquals(7, bean.getIcon_list().single().activity_id)
        val query = backend.requests().single { it.path == "/ACTIVITY/LIVE_ROOM_CONFIG" }.query
        assertTrue(query, query.contains("author=1001") && query.contains("relateid=L9"))
    }
}
