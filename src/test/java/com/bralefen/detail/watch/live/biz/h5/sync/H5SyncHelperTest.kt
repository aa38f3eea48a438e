package com.bralefen.detail.watch.live.biz.h5.sync

import android.app.Application
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.SyncKeyManager
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The keys a page registers reach the room's sync key manager, newer values of them are pushed to
 * the page, and unregistering removes them again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class H5SyncHelperTest {

    @Test
    fun registeredKeysAreSyncedAndPushedToThePage() {
        val values = MutableStateFlow<Map<KeyOfSyncKey, SyncValue>>(emptyMap())
        val registered = mutableListOf<Set<SyncKey>>()
        val removed = mutableListOf<Set<String>>()
        val holder = object : SyncDataFlowHolder {
            override val syncDataFlow = values
            override val syncKeyManager = object : SyncKeyManager {
                override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
                    registered += syncKeys
                }

                override fun removeSyncKeys(keys: Set<String>) {
                    removed += keys
                }
            }
        }
        val pushed = mutableListOf<Map<String, JSONObject>>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val helper = H5SyncHelper(holder, "live1", "proom1", "author1", scope) { pushed += it }
        val request = H5RegisterSyncRequest(listOf("score"), null, null, null, null, null, null)

        helper.registerSync(request)
        assertEquals(listOf(setOf(SyncKey("score", "live1", 0L, false))), registered)

        val key = SyncKey("score", "live1", 3L, true)
        values.value = mapOf(key.keyOfSyncKey to SyncValue(key, JSONObject().put("n", 7), null))
        assertEquals(7, pushed.single().getValue("score").getInt("n"))

        helper.unregisterSync(request)
        assertEquals(listOf(setOf("score")), removed)
        scope.cancel()
    }

    @Test
    fun multiRoomLinkKeysAreRegisteredForThePartyRoomsLinkId() {
        val values = MutableStateFlow<Map<KeyOfSyncKey, SyncValue>>(emptyMap())
        val registered = mutableListOf<Set<SyncKey>>()
        val holder = object : SyncDataFlowHolder {
            override val syncDataFlow = values
            override val syncKeyManager = object : SyncKeyManager {
                override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
                    registered += syncKeys
                }

                override fun removeSyncKeys(keys: Set<String>) {}
            }
        }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val helper = H5SyncHelper(holder, "live1", "proom1", "author1", scope) {}

        helper.registerSync(H5RegisterSyncRequest(null, null, null, null, listOf("pk_score"), null, null))
        val room = SyncKey("p_room", "proom1", 1L, true)
        values.value = mapOf(room.keyOfSyncKey to SyncValue(room, JSONObject().put("multi_room_link_id", "m9"), null))

        assertEquals(setOf(SyncKey("pk_score", "m9", 0L, false)), registered.last())
        scope.cancel()
    }

    @Test
    fun gameRoomKeysAreRegisteredForTheLivesGameId() {
        val values = MutableStateFlow<Map<KeyOfSyncKey, SyncValue>>(emptyMap())
        val registered = mutableListOf<Set<SyncKey>>()
        val holder = object : SyncDataFlowHolder {
            override val syncDataFlow = values
            override val syncKeyManager = object : SyncKeyManager {
                override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
                    registered += syncKeys
                }

                override fun removeSyncKeys(keys: Set<String>) {}
            }
        }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val helper = H5SyncHelper(holder, "live1", "proom1", "author1", scope) {}

        helper.registerSync(H5RegisterSyncRequest(null, null, null, null, null, listOf("game_score"), null))
        val game = SyncKey("live_game", "live1", 1L, true)
        values.value = mapOf(game.keyOfSyncKey to SyncValue(game, JSONObject().put("game_id", "g5"), null))

        assertEquals(setOf(SyncKey("game_score", "g5", 0L, false)), registered.last())
        scope.cancel()
    }
}
