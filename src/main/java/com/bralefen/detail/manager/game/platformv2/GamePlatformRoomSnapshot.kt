package com.bralefen.detail.manager.game.platformv2

import org.json.JSONObject

/**
 * Written for the build (the first commit lacks it; from GamePlatformRoomSession, the room
 * coordinator's applySnapshot and the live room's sync collector): the room's game as the room sync
 * gives it, its game object ({"game": {"game": 37, "instanceId", "appId", "environment", "mgId",
 * "gameRoomId", "phase"}}) for this public room. phase is preparing, active, closing or closed.
 */
data class GamePlatformRoomSnapshot(
    val identity: GamePlatformRoomIdentity,
    val phase: String,
) {
    companion object {
        private val phases = setOf("preparing", "active", "closing", "closed")

        /** Null for a missing, malformed or invalid game object, or an unknown phase. */
        @JvmStatic
        fun fromJson(publicRoomId: String, raw: String?): GamePlatformRoomSnapshot? = try {
            val game = JSONObject(raw ?: "").getJSONObject("game")
            val phase = game.getString("phase")
            if (phase !in phases) {
                null
            } else {
                GamePlatformRoomSnapshot(
                    GamePlatformRoomIdentity(
                        roomId = publicRoomId,
                        instanceId = game.getString("instanceId"),
                        appId = game.getString("appId"),
                        environment = GamePlatformRoomIdentity.parseEnvironment(game.getString("environment")),
                        mgId = game.getString("mgId"),
                        gameRoomId = game.getString("gameRoomId"),
                    ),
                    phase,
                )
            }
        } catch (e: Exception) {
            null
        }
    }
}
