package com.bralefen.detail.watch.live.biz.leftgift

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftRelativeInfo
import com.bralefen.gift.view.LeftGiftAnimView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The room's left gift rows: a sender's repeated gift counts up on its row, another sender takes
 * the second row, and a third waits until a row is free.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LeftGiftAnimFragmentTest {

    class HostActivity : FragmentActivity(), LeftGiftAnimFragment.Listener {
        override fun isProom() = false
    }

    private var controller: ActivityController<HostActivity>? = null

    @After
    fun leave() {
        controller?.destroy()
    }

    private fun start(): LeftGiftAnimFragment {
        val activity = Robolectric.buildActivity(HostActivity::class.java).also { controller = it }.setup().get()
        val fragment = LeftGiftAnimFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun gift(uid: String) = ChatGift().apply {
        mAuthorBean = AuchorBean().apply {
            this.uid = uid
            nickname = "user$uid"
        }
        mGiftBean = GiftBean().apply {
            giftid = "rose"
            giftname = "玫瑰"
            relativeInfo = GiftRelativeInfo()
        }
    }

    private fun row(fragment: LeftGiftAnimFragment, id: Int): String {
        val view = fragment.requireView().findViewById<LeftGiftAnimView>(id)
        if (view.visibility != View.VISIBLE) return ""
        return (0 until view.childCount).joinToString("") { (view.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun aRepeatedGiftCountsUpOnItsRowAndAnotherSenderTakesTheSecond() {
        val fragment = start()
        fragment.addSmallGift2(gift("1"))
        fragment.addSmallGift2(gift("1"))
        fragment.addSmallGift2(gift("2"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("user1 送出 玫瑰 x2", row(fragment, R.id.left_gift_view_first))
        assertEquals("user2 送出 玫瑰 x1", row(fragment, R.id.left_gift_view_second))
    }

    @Test
    fun aThirdSenderWaitsForTheFirstRowToFree() {
        val fragment = start()
        fragment.addSmallGift2(gift("1"))
        fragment.addSmallGift2(gift("2"))
        fragment.addSmallGift2(gift("3"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("user1 送出 玫瑰 x1", row(fragment, R.id.left_gift_view_first))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals("user3 送出 玫瑰 x1", row(fragment, R.id.left_gift_view_first))
    }
}
