/*
 * Validated identity of a game session, checked against launch params through matches.
 */
package com.bralefen.detail.manager.game.platformv2

/**
 * Immutable business identity; all fields are validated on construction.
 */
data class GamePlatformBusinessIdentity internal constructor(
    val publicRoomId: String,
    val instanceId: String,
    val appId: String,
    val environment: GamePlatformEnvironment,
    val mgId: String,
    val gameRoomId: String,
    val userId: String,
    val generation: Long,
) {
    init {
        // Each id must be a positive decimal in canonical form, so "007" fails because
        // 7.toString() is "7".
        require(checkId(publicRoomId) && checkId(instanceId) && checkId(mgId) && checkId(userId))
        require(appId.matches(Regex("[A-Za-z0-9_-]{1,128}")))
        // The limit counts UTF-8 bytes, not chars: 43 three-byte characters make 129 bytes and
        // fail.
        require(gameRoomId.toByteArray(Charsets.UTF_8).size in 1..128)
        require(gameRoomId.all { !it.isISOControl() })
        require(generation > 0)
    }

    /**
     * mgId is stored as a string, so the numeric param is compared through toString. publicRoomId,
     * instanceId and generation play no part in the match.
     */
    fun matches(params: GamePlatformLaunchParams): Boolean =
        appId == params.appId &&
            environment == params.environment &&
            userId == params.userId &&
            mgId == params.mgId.toString() &&
            gameRoomId == params.roomId

    companion object {
        private fun checkId(value: String): Boolean = value.isPositiveNumber()

        private fun String.isPositiveNumber(): Boolean {
            val value = toLongOrNull() ?: return false
            return value > 0 && value.toString() == this
        }
    }
}
