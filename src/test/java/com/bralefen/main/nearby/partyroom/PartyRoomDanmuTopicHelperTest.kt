package com.bralefen.main.nearby.partyroom

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party room topics: loaded from Proom/GET_TOPICS (empty titles skipped) and a tap on empty space goes to the listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartyRoomDanmuTopicHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun loadedTopicsAreOfferedAndABlankTapIsReported() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        File(data, "Proom").mkdirs()
        File(data, "Proom/GET_TOPICS.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":2,"more":false,"list":[{"title":"今晚聊电影"},{"title":""}]}}"""
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = PartyRoomDanmuTopicHelper()
        var blankTaps = 0
        helper.setListener(object : PartyRoomDanmuTopicHelper.PartyRoomDanmakuListener {
            override fun onTopicClick(topic: CharSequence) {}
            override fun onBlankClick() {
                blankTaps++
            }
        })
        val view = DanmakuView(activity, null)
        helper.bindView(view)
        assertEquals("", helper.randomTopic())

        helper.loadTopics()
        for (i in 0 until 200) {
            if (helper.randomTopic().isNotEmpty()) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("今晚聊电影", helper.randomTopic())
        assertTrue(backend.requests().any { it.path == "/Proom/GET_TOPICS" && it.query.contains("num=100") })

        view.performClick()
        assertEquals(1, blankTaps)
        helper.destroy()
    }
}
