/*
 * Checks and packs the connection options for the gomoku game session, and loads its native
 * libraries. ensureLoaded checks the device every time it is called but loads the two libraries
 * only once. configure passes the options string from optionsJSON to the session. updateCredential
 * sends a new token as a "credential" platform event.
 */
package com.bralefen.game.gomoku

import android.os.Build
import android.os.Process
import com.bralefen.game.sdk.GameSession
import java.net.URI
import org.json.JSONException
import org.json.JSONObject

class GomokuCapability {
    companion object {
        const val ID: String = "game.gomoku.session"
        const val GAME_ID: String = "gomoku"
        const val TEST_ENDPOINT: String = "wss://game.test.example/gomoku/ws"
        /**
         * Read and written only inside the synchronized ensureLoaded.
         */
        private var loaded = false

        @JvmStatic @Synchronized fun ensureLoaded() {
            // Throws IllegalStateException on devices below Android 10, in 32-bit processes or
            // without arm64-v8a. It runs before the loaded test, so it is checked on every call.
            check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Process.is64Bit() && Build.SUPPORTED_ABIS.contains("arm64-v8a"))
            if (loaded) return
            System.loadLibrary("hjgame_core"); System.loadLibrary("hjgame_cap_gomoku"); loaded = true
        }
        @JvmStatic @Throws(JSONException::class)
        fun configure(session: GameSession, endpoint: URI, roomId: String, instanceId: String, token: String) {
            session.configurePlatform(optionsJSON(endpoint, roomId, instanceId, token))
        }
        @JvmStatic @Throws(JSONException::class)
        fun optionsJSON(endpoint: URI, roomId: String, instanceId: String, token: String): String {
            // Throws IllegalArgumentException on any failure. Example: instanceId "42" passes, but
            // "042" and "0" fail because the first digit must be 1 to 9.
            require(validEndpoint(endpoint.toString()) && roomId.matches(Regex("[A-Za-z0-9_.-]{1,128}")) && instanceId.matches(Regex("[1-9][0-9]{0,63}")) && token.isNotEmpty() && token.length <= 2048)
            return JSONObject().put("endpoint", endpoint.toString()).put("roomId", roomId).put("instanceId", instanceId).put("token", token).toString()
        }
        @JvmStatic @Throws(JSONException::class)
        fun updateCredential(session: GameSession, token: String) {
            // Same token limits as optionsJSON: 1 to 2048 characters.
            require(token.isNotEmpty() && token.length <= 2048)
            session.sendPlatformEvent("credential", JSONObject().put("token", token).toString())
        }
        // Plain ws is only accepted for loopback hosts.
        @JvmStatic fun validEndpoint(value: String): Boolean = try {
            // Any parse exception yields false. The path must be exactly one of two values, and
            // user info, query and fragment must all be absent.
            val u = URI(value); (u.scheme == "wss" || u.scheme == "ws" && u.host in setOf("localhost", "127.0.0.1", "::1", "[::1]")) && u.host != null && u.rawPath in setOf("/gomoku/ws", "/v2/ws") && u.userInfo == null && u.rawQuery == null && u.rawFragment == null
        } catch (e: Exception) { false }
    }
}
