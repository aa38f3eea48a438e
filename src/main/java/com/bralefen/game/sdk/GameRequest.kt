/*
 * Validates and carries the game and launch identifiers for one session, along with internally
 * resolved content.
 */
package com.bralefen.game.sdk

import com.bralefen.game.sdk.internal.ResolvedContent

/**
 * Identifies a game launch.
 */
class GameRequest(
    val gameId: String,
    val launchId: String
) {
    internal var contentSource: ResolvedContent? = null

    init {
        require(IDENTIFIER.matches(gameId)) { "Invalid gameId" }
        require(IDENTIFIER.matches(launchId)) { "Invalid launchId" }
    }

    private companion object {
        /**
         * Both ids must be 1 to 128 ASCII letters, digits, underscores, dots or hyphens; for
         * example "level-2.a" passes, while "" or "a b" throws IllegalArgumentException.
         */
        val IDENTIFIER = Regex("[A-Za-z0-9_.-]{1,128}")
    }
}
