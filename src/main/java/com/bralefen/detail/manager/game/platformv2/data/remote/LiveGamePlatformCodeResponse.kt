/*
 * Holds the raw JSON fields of the code response and validates them into a GamePlatformCode.
 * Checks run in order: scope, app key, expiry, then code value. The first one that fails throws
 * GamePlatformCodeFailure with its own reason.
 */
package com.bralefen.detail.manager.game.platformv2.data.remote

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import com.bralefen.detail.manager.game.platformv2.GamePlatformBusinessIdentity
import com.bralefen.detail.manager.game.platformv2.GamePlatformCode

@Keep
internal class LiveGamePlatformCodeResponse(
    @SerializedName("code") private val code: JsonElement? = null,
    @SerializedName("expire_date") private val expireDate: JsonElement? = null,
    @SerializedName("user_id") private val userId: JsonElement? = null,
    @SerializedName("app_id") private val appId: JsonElement? = null,
    @SerializedName("app_key") private val appKey: JsonElement? = null,
    @SerializedName("room_id") private val roomId: JsonElement? = null,
    @SerializedName("game_instance_id") private val instanceId: JsonElement? = null,
    @SerializedName("environment") private val environment: JsonElement? = null,
    @SerializedName("mg_id") private val mgId: JsonElement? = null,
    @SerializedName("game_room_id") private val gameRoomId: JsonElement? = null
) {
    /**
     * Only JSON strings yield a value. Numbers, booleans, JSON null, arrays, objects and absent
     * fields give null.
     */
    private fun JsonElement?.string(): String? = (this as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.asString

    fun toCode(expected: GamePlatformBusinessIdentity, nowMillis: Long): GamePlatformCode {
        // Fields pair crosswise: app_id is compared with publicRoomId and room_id with appId.
        val scoped = userId.string() == expected.userId &&
            appId.string() == expected.publicRoomId &&
            environment.string() == expected.environment.wireValue &&
            mgId.string() == expected.mgId &&
            gameRoomId.string() == expected.gameRoomId &&
            roomId.string() == expected.appId &&
            instanceId.string() == expected.instanceId
        if (!scoped) throw GamePlatformCodeFailure("SCOPE_MISMATCH")
        // The whole string must be pk_ plus exactly 32 letters, digits, underscores or hyphens.
        val key = appKey.string()?.takeIf { it.matches(Regex("pk_[A-Za-z0-9_-]{32}")) }
            ?: throw GamePlatformCodeFailure("INVALID_APP_KEY")
        // Accepts only JSON numbers written as a positive integer of up to 16 digits, so 1.5E12, 0
        // or a quoted number fail.
        val expiresAt = (expireDate as? JsonPrimitive)?.takeIf(JsonPrimitive::isNumber)?.toString()
            ?.takeIf { it.matches(Regex("[1-9][0-9]{0,15}")) }
            ?.toLongOrNull()
        // The expiry has to lie in the future, at most 310 seconds ahead.
        if (expiresAt == null || expiresAt <= nowMillis || expiresAt - nowMillis > 310_000L)
            throw GamePlatformCodeFailure("INVALID_EXPIRY")
        // Must be 1 to 8192 UTF-8 bytes with no ISO control characters, so an empty code fails.
        val value = code.string()
            ?.takeIf { it.toByteArray(Charsets.UTF_8).size in 1..8192 && it.none(Char::isISOControl) }
            ?: throw GamePlatformCodeFailure("INVALID_CODE")
        return GamePlatformCode(value, key)
    }

    /**
     * Prints no field values, so neither code nor key shows when the object is logged.
     */
    override fun toString(): String = "LiveGamePlatformCodeResponse([redacted])"
}
