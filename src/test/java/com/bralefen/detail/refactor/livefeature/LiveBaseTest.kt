package com.bralefen.detail.refactor.livefeature

import com.bralefen.R
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean
import com.bralefen.gift.notice.announcement.LiveAnnouncement
import com.prinono.zego.bean.SyncPullBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The legacy room's multi-PK rule: while a multi-PK runs, the room refuses the action with a toast. */
@RunWith(RobolectricTestRunner::class)
class LiveBaseTest {

    private class Room : LiveBase() {
        override fun onStopLive() {}
        var gifts = 0
        override fun onGiftReceived(gift: ChatGift?) {
            gifts++
        }
        override fun onPrepareLive() {}
        override fun onStartLive() {}
        override fun onTitleUpdated(title: String?) {}
        override fun handleBottomAction() {}
        override fun canWatchMore(): Boolean = false

        val notices = ArrayList<String>()
        var collected: Boolean? = null
        override fun onSyncPullNotice(type: String?, syncBean: SyncPullBean?) {
            notices.add(type!!)
        }
        override fun onCollectStateChanged(follow: Boolean) {
            collected = follow
        }

        fun watchedBy(watches: Long) {
            liveState = LiveStateBean().also { it.updateWatches(watches) }
        }

        fun blocked(multiPk: Boolean): Boolean {
            liveState = LiveStateBean().also { it.isMultiPk = multiPk }
            return blockIfMultiPk()
        }
    }

    @Test
    fun multiPkBlocksWithItsToast() {
        val room = Room()
        assertFalse(room.blocked(false))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(room.blocked(true))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.multi_pk_unsupported), ShadowToast.getTextOfLatestToast())
    }

    /** In a room of more than 10000 watchers, one earning gift (type 29) shows in five minutes. */
    @Test
    fun aBigRoomShowsOneEarningGiftInFiveMinutes() {
        val room = Room()
        room.watchedBy(20000)
        room.onGiftReceived2(ChatGift().apply { type = 29 })
        room.onGiftReceived2(ChatGift().apply { type = 29 })
        assertEquals(1, room.gifts)
    }

    /** A room's sync pull reaches its notice hook only when it carries a room notice; a collect change reaches its collect hook. */
    @Test
    fun roomNoticeAndCollectReachTheRoomsHooks() {
        val room = Room()
        val pull = SyncPullBean().apply { msg = SyncPullBean.MessageBean() }
        room.onSyncPull("link_mic", pull)
        assertTrue(room.notices.isEmpty())
        pull.msg.room_notice = LiveAnnouncement()
        room.onSyncPull("room_notice", pull)
        assertEquals(listOf("room_notice"), room.notices)
        room.onEventMainThread(ProomCollectEventBusBean(true))
        assertEquals(true, room.collected)
    }
}
