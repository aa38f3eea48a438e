package com.bralefen.nearby.live.voicelive

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.GetNearbyVoiceLiveUseCase
import com.bralefen.nearby.live.NamedFocusDataParser
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The voice lives: the page lists the public voice rooms (Proom/GET_PUBLIC_ROOMS) under the
 * section's name and a tap opens the room; the nearby list's voice section shows three at most.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllVoiceLiveActivityTest {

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

        private fun rooms(count: Int) = (1..count).joinToString(",") {
            """{"type":1,"author":{"uid":"u$it","nickname":"主播$it"},"feed":{"relateid":"r$it","title":"电台$it","watches":12}}"""
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun thePageListsTheVoiceRoomsAndATapOpensOne() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        File(data, "Proom").mkdirs()
        File(data, "Proom/GET_PUBLIC_ROOMS.json").writeText(
            """{"errno":0,"errmsg":"","data":{"name":"语音直播","offset":"2","more":false,"feeds":[${rooms(2)}]}}"""
        )
        val controller = Robolectric.buildActivity(AllVoiceLiveActivity::class.java).setup()
        val activity = controller.get()
        val adapter = activity.feedAdapter!!
        waitFor { adapter.feeds.size == 2 }
        assertEquals(listOf("r1", "r2"), adapter.feeds.map { it.feedId })
        assertEquals("语音直播", activity.topBarView!!.titleView.text.toString())
        assertTrue(backend.requests().last { it.path == "/Proom/GET_PUBLIC_ROOMS" }.query.contains("local=0"))

        val list = activity.findViewById<RecyclerListViewWrapper<*, *>>(com.bralefen.R.id.recycler_wrapper).recyclerView
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        (0 until list.childCount).map { list.getChildAt(it) }.first { it is com.bralefen.feed.stagged.FeedGridViewV2 }.performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theNearbyVoiceSectionShowsThreeAndOffersMore() {
        val page = { count: Int ->
            NamedFocusDataParser.parse(JSONObject("""{"name":"附近电台","feeds":[${rooms(count)}]}"""))
        }
        val five = GetNearbyVoiceLiveUseCase.mapFocusDataToVoiceLiveFeed(page(5))
        assertEquals(3, five.voiceWrapper.lives.size)
        assertTrue(five.voiceWrapper.title!!.more)
        assertEquals(5, five.feeds.size)
        val three = GetNearbyVoiceLiveUseCase.mapFocusDataToVoiceLiveFeed(page(3))
        assertEquals(3, three.voiceWrapper.lives.size)
        assertFalse(three.voiceWrapper.title!!.more)
    }
}
