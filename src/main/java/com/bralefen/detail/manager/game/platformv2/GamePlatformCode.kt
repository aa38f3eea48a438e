/*
 * Holds a non-empty code plus an app key of "pk_" followed by 32 characters, and toString shows
 * neither.
 */
package com.bralefen.detail.manager.game.platformv2

class GamePlatformCode internal constructor(
    internal val value: String,
    internal val appKey: String,
) {
    init {
        require(value.isNotEmpty() && appKey.matches(Regex("pk_[A-Za-z0-9_-]{32}")))
    }

    override fun toString(): String = "GamePlatformCode([redacted])"
}
