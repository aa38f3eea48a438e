package com.bralefen.detail.watch.live.biz.worldchat

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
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
import org.robolectric.annotation.LooperMode

/**
 * The world-chat strip polls the room's world chat for the live and host that its room names (a
 * live without a public-room id is no public room) and flips each message in as "name：text".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveWorldChatFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/WORLD_CHAT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"maxId":7,"playTime":5000,"playTimeQueuing":3000,
                   "nextTime":60000,"list":[{"id":"m1","content":"hello room","sender":{"uid":"u1","nickname":"Ann"}}]}}"""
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
    fun polledMessageIsShownWithSenderName() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = LiveWorldChatFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val primary = activity.findViewById<TextView>(R.id.world_chat_primary_content)!!
        val name = activity.findViewById<TextView>(R.id.world_chat_primary_name)!!
        val deadline = System.currentTimeMillis() + 10_000
        while (primary.text.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals("hello room", primary.text.toString())
        assertEquals("Ann：", name.text.toString())
        assertTrue(backend.requests().any { it.path == "/LIVE/WORLD_CHAT_LIST" && it.body.contains("liveid=live1")
            && it.body.contains("hostUid=host1") && !it.body.contains("room_type") })
    }

    /** The room: a live without a public-room id. */
    class HostActivity : FragmentActivity(), LiveWorldChatFragment.WorldChatFragmentListener {
        override fun getRelatedId() = "live1"
        override fun getHostUid() = "host1"
        override fun getRoomId(): String? = null
        override fun onMessagesStart() {}
        override fun onMessagesCleared() {}
        override fun onMessageClick(item: com.bralefen.views.worldchat.bean.WorldChatListItemBean?) {}
    }
}
