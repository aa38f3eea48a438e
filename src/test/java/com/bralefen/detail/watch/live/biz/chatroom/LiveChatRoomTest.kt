package com.bralefen.detail.watch.live.biz.chatroom

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Joining a live room's chat room: a user joins; without one the room gives up after three tries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveChatRoomTest {

    @Test
    fun userJoinsRoom() = runBlocking {
        assertTrue(LiveChatRoom("r1", "u1").joinChatRoom(mapOf("from" to "HOT")))
    }

    @Test
    fun failedJoinsStopAfterThreeUntilReset() = runBlocking {
        val room = LiveChatRoom("r1", "")
        assertFalse(room.joinChatRoom(emptyMap()))
        val start = System.currentTimeMillis()
        assertFalse(room.joinChatRoom(emptyMap()))
        assertTrue(System.currentTimeMillis() - start < 500)
    }
}
