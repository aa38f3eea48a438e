package com.bralefen.imgift.manager.top.luckybag

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.views.gifttop.LuckyBagManager
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.GiftPropertyModel
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift bar's lucky bag: picking a lucky bag gift shows it and the polled prize pool fills its bar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftLuckyBagViewTest {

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

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun pool(ratio: String) = File(data, "ACTIVITY/g.json").apply { parentFile!!.mkdirs() }
        .writeText("""{"errno":0,"errmsg":"","data":{"ratio":"$ratio"}}""")

    private fun luckyBagGift() = GiftModel().apply {
        giftid = "bag"
        property = GiftPropertyModel().apply { business_id = 1 }
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun open(): Pair<GiftLuckyBagView, GiftEventCenter> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GiftLuckyBagView(activity, null)
        activity.setContentView(view)
        view.layout(0, 0, 600, 80)
        val subject = GiftEventCenter()
        view.bindSubject(subject)
        return view to subject
    }

    private fun poolText(view: View) = view.findViewById<TextView>(R.id.lucky_bag_progress_tv).text.toString()

    @Test
    fun aLuckyBagGiftShowsThePolledPoolAndHidingStopsIt() {
        pool("40")
        val (view, subject) = open()

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        waitFor { poolText(view) == "40.00%" }

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("40.00%", poolText(view))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lucky_bag_bubble).visibility)

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"))
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun aPoolAtTheSwitchRatioShowsTheFullTextWithoutTheBubble() {
        pool("96")
        val (view, subject) = open()

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        waitFor { poolText(view) == "奖池即将爆满" }
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"))

        assertEquals("奖池即将爆满", poolText(view))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.lucky_bag_bubble).visibility)
    }

    @Test
    fun hidingWhileThePoolIsAskedForLetsTheNextShowAskAgain() {
        pool("40")
        val (view, subject) = open()
        val asked = backend.requests().count { it.path.endsWith("/ACTIVITY/g") }

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        val end = System.currentTimeMillis() + 10_000
        while (backend.requests().count { it.path.endsWith("/ACTIVITY/g") } == asked && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"))
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        waitFor { poolText(view) == "40.00%" }

        assertEquals("40.00%", poolText(view))
    }

    @Test
    fun choosingLuckyBagGiftsOneAfterAnotherListensToThePoolOnce() {
        pool("40")
        val (view, subject) = open()

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", luckyBagGift()))
        val listeners = (LuckyBagManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(LuckyBagManager.getInstance()) as List<*>).toList()
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"))

        assertEquals(View.GONE, view.visibility)
        assertEquals("no listener is held twice", listeners.toSet().size, listeners.size)
    }
}
