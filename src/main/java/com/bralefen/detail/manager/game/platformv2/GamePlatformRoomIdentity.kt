/*
 * Checks a game room's identifiers once, at construction, and combines them with a user and
 * generation into a business identity. Any malformed field makes require throw
 * IllegalArgumentException.
 */
package com.bralefen.detail.manager.game.platformv2

data class GamePlatformRoomIdentity(
    val roomId: String,
    val instanceId: String,
    val appId: String,
    val environment: GamePlatformEnvironment,
    val mgId: String,
    val gameRoomId: String
) {
    init {
        require(isPositiveLongString(roomId))
        require(isPositiveLongString(instanceId))
        require(isPositiveLongString(mgId))
        // Exactly eight digits with a nonzero first digit, such as "12345678".
        require(appId.matches(Regex("[1-9][0-9]{7}")))
        // Must end with this instanceId, such as "gp34_ab-1_42" for instanceId "42". The
        // instanceId check above runs first, so only digits are put into the pattern.
        require(gameRoomId.matches(Regex("""gp34_[A-Za-z0-9-]{1,32}_$instanceId""")))
    }

    fun toBusinessIdentity(
        userId: String,
        generation: Long
    ): GamePlatformBusinessIdentity {
        return GamePlatformBusinessIdentity(
            publicRoomId = roomId,
            instanceId = instanceId,
            appId = appId,
            environment = environment,
            mgId = mgId,
            gameRoomId = gameRoomId,
            userId = userId,
            generation = generation
        )
    }

    companion object {
        fun parseEnvironment(value: String): GamePlatformEnvironment {
            // single throws when no constant, or more than one, has this wireValue.
            return GamePlatformEnvironment.values().single { it.wireValue == value }
        }

        // True only for a canonical decimal form of a positive long (no sign, no leading zeros).
        fun isPositiveLongString(value: String): Boolean {
            val parsed = value.toLongOrNull()
            // For example, "007" parses to 7, but "7" differs from "007", so it is rejected.
            return parsed != null && parsed > 0L && parsed.toString() == value
        }
    }
}
