package com.bralefen.detail.refactor.livefeature

import com.bralefen.R
import com.bralefen.bean.chat.ChatGift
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
        override fun onGiftReceived(gift: ChatGift?) {}
        override fun onPrepareLive() {}
        override fun onStartLive() {}
        override fun onTitleUpdated(title: String?) {}
        override fun handleBottomAction() {}
        override fun canWatchMore(): Boolean = false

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
}
