package com.bralefen.detail.watch.live.biz.buff

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.bean.comment.GiftBean
import com.bralefen.lashou.view.buff.BuffGiftManager
import com.bralefen.lashou.view.buff.PriceBuffGiftView
import com.prinono.zego.bean.HostSyncPullBean
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The room's price buff: a buff from the room's sync shows with its time left, counts down and
 * ends; a buff gift starts one and is handed on; a gift that is no buff gift is not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BuffGiftFragmentTest {

    class HostActivity : FragmentActivity(), BuffGiftFragment.Listener {
        val infos = mutableListOf<BuffInfoWrapper?>()
        val gifts = mutableListOf<ChatGift>()
        override fun isProom() = false
        override fun getAuthorId(): String? = "author1"
        override fun onBuffGift(gift: ChatGift) {
            gifts.add(gift)
        }

        override fun onBuffInfoChanged(buffInfo: BuffInfoWrapper?) {
            infos.add(buffInfo)
        }
    }

    private var controller: ActivityController<HostActivity>? = null

    @After
    fun leaveRoom() {
        controller?.destroy()
    }

    private fun start(): Pair<HostActivity, BuffGiftFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).also { controller = it }.setup().get()
        val fragment = BuffGiftFragment.newInstance(true, "author1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    @Test
    fun aSyncedBuffShowsItsTimeLeftAndEndsWhenItRunsOut() {
        val (activity, fragment) = start()
        val view = fragment.requireView().findViewById<PriceBuffGiftView>(com.bralefen.R.id.buff_gift_view)
        val bean = HostSyncPullBean.BuffPrice().apply {
            buff_type = "price"
            buff_ratio = 0.8f
            buff_time = 65
        }
        fragment.dispatchBuffPrice(SealedBuffPrice.BuffPriceWrapper(bean))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("01:05", (view.getChildAt(0) as TextView).text.toString())
        assertEquals("01:05", fragment.buffInfoState.value!!.countDownText)
        assertTrue(BuffGiftManager.getInstance().hasBuff("price"))
        assertEquals(0.8f, BuffGiftManager.getInstance().getBuffRatio("price"))
        assertEquals("01:05", activity.infos.last()!!.countDownText)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66))
        assertEquals(View.GONE, view.visibility)
        assertNull(fragment.buffInfoState.value)
        assertNull(activity.infos.last())
        assertFalse(BuffGiftManager.getInstance().hasBuff("price"))
    }

    @Test
    fun aBuffThatArrivesWhileTheViewIsGoneIsDropped() {
        val (activity, fragment) = start()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        val bean = HostSyncPullBean.BuffPrice().apply {
            buff_type = "price"
            buff_ratio = 0.8f
            buff_time = 65
        }
        fragment.dispatchBuffPrice(SealedBuffPrice.BuffPriceWrapper(bean))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment.buffInfoState.value)
    }

    @Test
    fun aBuffGiftStartsTheBuffAndIsHandedOnButAPlainGiftIsNot() {
        val (activity, fragment) = start()
        val plain = ChatGift().apply { mGiftBean = GiftBean() }
        fragment.dispatchBuffPrice(SealedBuffPrice.BuffPriceGiftWrapper(plain))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.gifts.isEmpty())
        assertNull(fragment.buffInfoState.value)

        val buff = ChatGift().apply {
            mGiftBean = GiftBean().apply {
                icon = "http://img/buff.png"
                property = GiftPropertyBean().apply {
                    buff_type = "price"
                    buff_time = 30
                    buff_ratio = 0.5f
                }
            }
        }
        fragment.dispatchBuffPrice(SealedBuffPrice.BuffPriceGiftWrapper(buff))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(buff), activity.gifts)
        assertEquals("http://img/buff.png", fragment.buffInfoState.value!!.buffIcon)
        assertEquals("00:30", fragment.buffInfoState.value!!.countDownText)
        assertEquals(0.5f, BuffGiftManager.getInstance().getBuffRatio("price"))
    }
}
