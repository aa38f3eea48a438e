/*
 * Collects sync-value maps and reacts only to the entry under its key, passing that entry's
 * version and JSON data to a room coordinator. When a personal room gate exists, the gate receives
 * the version and a game-37 flag, and it reaches the coordinator only through the callback it is
 * given. Without a gate, the snapshot goes directly to the optional coordinator.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.manager.game.platformv2.GamePlatformPersonalRoomGate
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomSnapshot
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class LiveBizFragmentOnViewCreated21<T>
constructor(
    private val key: SyncKey.KeyOfSyncKey,
    private val gate: GamePlatformPersonalRoomGate<GamePlatformRoomCoordinator>?,
    private val id: String,
    private val coordinator: GamePlatformRoomCoordinator?
) : FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>> {

    override suspend fun emit(value: Map<SyncKey.KeyOfSyncKey, SyncValue>) {
        val syncValue = value[key]
        syncValue?.let {
            // A value that does not exist is still forwarded, with null data, rather than skipped.
            val jsonData = if (it.exists()) it.data else null
            if (gate != null) {
                // opt returns the raw JSON value, so 37 can arrive as an Int, a Long or a String;
                // for example {"game":{"game":"37"}} matches the check below.
                val game = jsonData
                    ?.optJSONObject("game")
                    ?.opt("game")
                // game 37 only counts when its room snapshot can be parsed
                val isGame37 = (game == 37 || game == 37L || game == "37") &&
                    GamePlatformRoomSnapshot.fromJson(id, jsonData.toString()) != null
                // The snapshot is applied only inside this callback, with the coordinator the gate
                // supplies, so the gate controls whether and where it lands.
                gate.applyVersion(it.v, isGame37) { roomCoordinator ->
                    applyCoordinatorValue(it, jsonData, roomCoordinator)
                }
            } else {
                // If both gate and coordinator are null, the value is dropped.
                coordinator?.applySnapshot(it.v, jsonData)
            }
        }
    }

    private fun applyCoordinatorValue(
        value: SyncValue,
        jsonData: JSONObject?,
        it: GamePlatformRoomCoordinator
    ) {
        it.applySnapshot(value.v, jsonData)
    }
}
