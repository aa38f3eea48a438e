/*
 * Holds one audio-wave room session, matched by room and account, and round-trips it through a
 * Bundle; toString prints only enabled and reason.
 */
package com.bralefen.detail.watch.live

import android.os.Bundle

data class AudioWaveRoomSessionSnapshot(
    val token: String,
    val liveId: String,
    private val accountUid: String,
    val enabled: Boolean,
    val reason: String
) {
    /**
     * Returns a copy bound to the new account, or null when room differs from liveId; the room
     * itself is never changed.
     */
    fun withAccount(room: String, account: String): AudioWaveRoomSessionSnapshot? {
        return copy(accountUid = account).takeIf { liveId == room }
    }

    fun matches(room: String, account: String): Boolean {
        return liveId == room && accountUid == account
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            putInt("schema", 1)
            putString("token", token)
            putString("room", liveId)
            putString("account", accountUid)
            putBoolean("enabled", enabled)
            putString("reason", reason)
        }
    }

    override fun toString(): String {
        return "AudioWaveRoomSessionSnapshot(enabled=$enabled, reason=$reason)"
    }

    companion object {
        fun fromBundle(bundle: Bundle?): AudioWaveRoomSessionSnapshot? {
            // Rejects a missing bundle or any schema other than Int 1; token and room must be
            // non-empty, account may be empty, and a missing reason becomes "restored".
            if (bundle == null || bundle.get("schema") != 1) return null
            return AudioWaveRoomSessionSnapshot(
                (bundle.get("token") as? String)?.takeIf { it.length > 0 } ?: return null,
                (bundle.get("room") as? String)?.takeIf { it.length > 0 } ?: return null,
                bundle.get("account") as? String ?: return null,
                bundle.get("enabled") as? Boolean ?: return null,
                bundle.get("reason") as? String ?: "restored"
            )
        }
    }
}
