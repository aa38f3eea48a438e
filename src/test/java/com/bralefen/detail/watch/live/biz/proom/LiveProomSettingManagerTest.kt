package com.bralefen.detail.watch.live.biz.proom

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A party room's new name from the name page is set on the room and, while the anchor is live, sent to the live. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveProomSettingManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Proom").mkdirs()
            File(data, "Proom/UPDATE_ANCHOR_PROOM_NAME.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private class Host(val room: PRoomBean) : LiveProomSettingManager.Listener {
        val names = mutableListOf<String?>()
        override fun getRoomId(): String? = room.prid
        override fun isAnchorLive() = true
        override fun getAccessFlag(): Boolean? = true
        override fun getRoomPermission(): PRoomPermission? = null
        override fun getCurrentRoom(): PRoomBean = room
        override fun setRoomName(prname: String?) {
            names.add(prname)
        }
        override fun applyImageBackground(imgUrl: String?, fromSetting: Boolean) {}
        override fun applyVideoBackground(videoUrl: String?, fromSetting: Boolean) {}
        override fun updateReleaseStatus(fromRelease: Boolean) {}
    }

    @Test
    fun aNewNameIsSetOnTheRoomAndSentToTheLive() {
        BaseApplication.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Host(PRoomBean().apply { prid = "room1"; prname = "旧名字" })
        val manager = LiveProomSettingManager(host)
        manager.showSettingDialog(activity)

        manager.onActivityResult(10001, Activity.RESULT_OK, Intent().putExtra("proom_nickname", "新名字"))

        assertEquals(listOf<String?>("新名字"), host.names)
        assertEquals("新名字", host.room.prname)
        fun sent() = backend.requests().firstOrNull { it.path == "/Proom/UPDATE_ANCHOR_PROOM_NAME" }
        repeat(500) {
            if (sent() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val request = sent()!!
        assertTrue(request.body, request.body.contains("prname=") && request.body.contains("room_id=room1"))
    }
}
