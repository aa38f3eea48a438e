package com.prinono.zego

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.live.layout.LiveLayoutDatas
import com.bralefen.live.layout.LiveLayoutManager
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity
import com.bralefen.live.layout.LiveLayoutView
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The legacy room page: its back press while recording, and the whole page inflated as its host inflates it. */
@RunWith(RobolectricTestRunner::class)
class PlayViewTest {

    @Test
    fun backWhileRecordingStopsRecordingFirst() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val view = PlayView(controller.get())
        view.recorderGroup.startRecord()
        assertTrue(view.consumeBackPress(false))
        assertFalse(view.recorderGroup.isRecording)
        assertFalse(view.consumeBackPress(false))
        controller.pause().stop().destroy()
    }

    @Test
    fun inflatedPageRaisesGiftRowsWhileGiftPanelShows() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val view = PlayView(controller.get())
        controller.get().setContentView(view)
        val datas = LiveLayoutDatas()
        datas.liveView = LiveLayoutView(view, null)
        datas.videoViews = mutableListOf()
        view.setLiveLayoutManager(LiveLayoutManager(datas))
        var inflated = false
        view.inflateAsync { inflated = true }
        val deadline = System.currentTimeMillis() + 20000
        while (!inflated && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(inflated)
        val baseLine = view.findViewById<android.view.View>(com.bralefen.R.id.o3)
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_START_HIDE, "test"))
        val restTop = (baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_SHOWED, "test"))
        assertTrue((baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin < restTop)
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_START_HIDE, "test"))
        assertTrue((baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin == restTop)
        // The panel's close also takes it off the room's dialog watchers (process-wide).
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_DISMISSED, "test"))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun knightButtonOpensTheUsersClubPageWithItsName() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "KnightGroup/myClubInfo.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":0,"errmsg":"","data":{"clubInfo":{"clubId":9,"clubName":"星河团"}}}""")
        val backend = TestBackend.start(data)
        try {
            UserUtilsLite.setToken("t")
            UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "1005").commit()
            val controller = Robolectric.buildActivity(BaseFragmentActivity::class.java).setup()
            PlayView(controller.get()).openKnightGroup("77", "1001", true)
            var intent: Intent? = null
            repeat(500) {
                if (intent == null) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                    intent = shadowOf(controller.get()).nextStartedActivity
                }
            }
            assertEquals(KnightGroupBelongsActivity::class.java.name, intent!!.component!!.className)
            val page = Robolectric.buildActivity(KnightGroupBelongsActivity::class.java, intent).setup().get()
            fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
                else listOfNotNull((v as? TextView)?.text?.toString())
            assertTrue(texts(page.window.decorView).contains("星河团"))
            controller.pause().stop().destroy()
        } finally {
            TestBackend.stop(backend)
        }
    }
}
