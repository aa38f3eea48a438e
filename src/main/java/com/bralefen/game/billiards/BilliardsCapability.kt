/*
 * Loads the core and billiards native libraries once per process, after requiring API 29 or higher
 * on a 64-bit arm64-v8a process. It also sends a credential to a game session as a JSON platform
 * event named "credential" with a "token" field.
 */
package com.bralefen.game.billiards

import android.os.Build
import com.bralefen.game.sdk.GameSession
import org.json.JSONObject

/** Wrapper for loading and configuring the billiards native capability. */
class BilliardsCapability private constructor() {
    companion object {
        const val ID: String = "game.billiards.core"

        const val API_VERSION: Int = 1
        /**
         * Guarded by the synchronized ensureLoaded.
         */
        private var loaded = false

        @JvmStatic
        fun configure(session: GameSession, options: BilliardsSessionOptions, credential: String) {
            throw NullPointerException()
        }

        @JvmStatic
        fun updateCredential(session: GameSession, credential: String) {
            sendCredential(session, credential)
        }

        @Synchronized
        @JvmStatic
        fun ensureLoaded() {
            // Runs on every call, even after loading, and throws IllegalStateException on
            // unsupported devices.
            check(Build.VERSION.SDK_INT >= 29 && Build.SUPPORTED_ABIS.contains("arm64-v8a") && android.os.Process.is64Bit()) { "Billiards capability requires API 29+ and arm64-v8a" }
            if (loaded) return
            System.loadLibrary("hjgame_core")
            System.loadLibrary("hjgame_cap_billiards")
            loaded = true
        }

        @JvmStatic
        private fun sendCredential(session: GameSession, credential: String) {
            // Accepts 1 to 2048 characters, otherwise throws IllegalArgumentException.
            require(credential.isNotEmpty() && credential.length <= 2048) { "Invalid billiards credential" }
            val json = JSONObject()
            json.put("token", credential)
            session.sendPlatformEvent("credential", json.toString())
        }
    }
}
