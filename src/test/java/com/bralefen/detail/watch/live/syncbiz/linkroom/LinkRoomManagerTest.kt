package com.bralefen.detail.watch.live.syncbiz.linkroom

import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The watch room follows its link room through the sync data: the live_link value names the room,
 * link_room lists its members, and link_room_member_setting forbids video or audio per member.
 */
@RunWith(RobolectricTestRunner::class)
class LinkRoomManagerTest {

    private fun value(key: String, id: String, v: Long, data: String, exists: Boolean = true) =
        KeyOfSyncKey(key, id) to SyncValue(SyncKey(key, id, v, exists), JSONObject(data), null)

    @Test
    fun membersOfTheLinkRoomGetTheirVideoAndAudioState() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val sync = MutableStateFlow(mapOf(value("live_link", "live-1", 1, """{"link_room_id":"room-7"}""")))
        val manager = LinkRoomManager("live-1", sync, scope)
        manager.observeLinkId()
        withTimeout(5000) { manager.linkRoomId.first { it == "room-7" } }

        // Member a opens audio and video (flags 1 | 4), b opens video in audio mode, c only audio
        // but the room setting forbids it.
        sync.value = sync.value + value("link_room", "room-7", 2, """{"link_room_id":"room-7","members":[
            {"uid":"a","setting":{"mode":"video","av_flags":5}},
            {"uid":"b","setting":{"mode":"audio","av_flags":5}},
            {"uid":"c","setting":{"mode":"video","av_flags":1}}]}""") +
            value("link_room_member_setting", "live-1", 3, """{"link_room_id":"room-7","members":[{"uid":"c","audio_forbid":true}]}""")

        val modes = withTimeout(5000) { manager.linkModes.first { it.size == 3 && !it.getValue("c").isAudioEnabled } }
        assertTrue(modes.getValue("a").isVideoEnabled)
        assertTrue(modes.getValue("a").isAudioEnabled)
        assertFalse(modes.getValue("b").isVideoEnabled)
        assertTrue(modes.getValue("b").isAudioEnabled)
        assertFalse(modes.getValue("c").isVideoEnabled)
        assertEquals(listOf("a", "b", "c"), (manager.linkState.value as LinkRoom).linkMembers.map { it.uid })

        // A live_link without a room ends the link.
        sync.value = sync.value + value("live_link", "live-1", 4, """{"link_room_id":""}""")
        withTimeout(5000) { manager.linkState.first { it == NO_LINK } }
        assertTrue(withTimeout(5000) { manager.linkModes.first { it.isEmpty() } }.isEmpty())
        scope.cancel()
    }

    @Test
    fun aMemberIsMutedOnlyForWhatTheyKeepClosed() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val sync = MutableStateFlow(mapOf(value("live_link", "live-1", 1, """{"link_room_id":"room-7"}""")))
        val manager = LinkRoomManager("live-1", sync, scope)
        manager.observeLinkId()
        withTimeout(5000) { manager.linkRoomId.first { it == "room-7" } }

        // Member s speaks without a camera (flag 1), member v shows video without sound (flag 4).
        sync.value = sync.value + value("link_room", "room-7", 2, """{"link_room_id":"room-7","members":[
            {"uid":"s","setting":{"mode":"video","av_flags":1}},
            {"uid":"v","setting":{"mode":"video","av_flags":4}}]}""")

        withTimeout(5000) { manager.linkModes.first { it.size == 2 } }

        // Unconfined: each flow takes the current modes before it is returned.
        val here = CoroutineScope(Dispatchers.Unconfined)
        assertTrue(manager.getLocalVideoMute("s", here).value)
        assertFalse(manager.getLocalAudioMute("s", here).value)
        assertFalse(manager.getLocalVideoMute("v", here).value)
        assertTrue(manager.getLocalAudioMute("v", here).value)
        here.cancel()
        scope.cancel()
    }
}
