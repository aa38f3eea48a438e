package com.bralefen.detail.refactor.livefeature.notice

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.bean.chat.ChatLiveAnnouncement
import com.bralefen.bean.chat.ChatLocalTips
import com.bralefen.gift.notice.NoticeProvider
import com.bralefen.gift.notice.announcement.LiveAnnouncement
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WatchNoticeGroupTest {

    private lateinit var layout: RelativeLayout
    private val provider = NoticeProvider(false)
    private val group = WatchNoticeGroup()
    private var clicks = 0

    private val bar: TextView get() = layout.getChildAt(0) as TextView

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        layout = RelativeLayout(activity)
        group.initView(activity, layout, false, provider, null)
        group.setRelateId("room1")
        group.setWatchNoticeGroupListener(object : WatchNoticeGroupListener {
            override fun onClickPlayNotice() {
                clicks++
            }
        })
    }

    private fun pass(ms: Long) = Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun noticesAreShownOneAtATimeTextFirstThenProvider() {
        provider.add(ChatLocalTips.createNoticeTip("from provider"))
        // The provider's notice is shown at once while the bar is empty.
        assertEquals("from provider", bar.text.toString())

        group.addNotice("text 1")
        group.addNotice("text 2")
        provider.add(ChatLocalTips.createNoticeTip("later"))
        group.showNotice()
        assertEquals("from provider", bar.text.toString())

        pass(WatchNoticeGroup.NOTICE_SHOW_MS)
        assertEquals("text 1", bar.text.toString())
        pass(WatchNoticeGroup.NOTICE_SHOW_MS)
        assertEquals("text 2", bar.text.toString())
        pass(WatchNoticeGroup.NOTICE_SHOW_MS)
        assertEquals("later", bar.text.toString())
        pass(WatchNoticeGroup.NOTICE_SHOW_MS)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun announcementOfThisRoomReplacesTheNoticeAndItsTapGoesToTheListener() {
        group.addNotice("plain")
        group.showNotice()
        bar.performClick()
        assertEquals(0, clicks)

        group.showLiveAnnouncement(announcement("other room", "not here"))
        assertEquals("plain", bar.text.toString())

        group.showLiveAnnouncement(announcement("room1", "rules of the game"))
        assertEquals("rules of the game", bar.text.toString())
        bar.performClick()
        assertEquals(1, clicks)
    }

    private fun announcement(liveId: String, text: String) = ChatLiveAnnouncement().apply {
        liveAnnouncement = LiveAnnouncement().apply {
            liveid = liveId
            notice = text
        }
    }
}
