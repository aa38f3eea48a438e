package com.bralefen.proom.manager

/**
 * The cloud game of the room's layout: the game waiting for a layout to show it, the one a shown
 * layout has taken, and whether a game layout is on screen.
 */
object TencentCloudGameManager {
    @Volatile
    private var pendingGame: String? = null
    @Volatile
    private var currentGame: String? = null
    @Volatile
    private var gameLayoutShown = false

    @JvmStatic
    fun setPendingGame(game: String?) {
        pendingGame = game
    }

    @JvmStatic
    fun getPendingGame(): String? = pendingGame

    @JvmStatic
    fun setCurrentGame(game: String?) {
        currentGame = game
    }

    @JvmStatic
    fun getCurrentGame(): String? = currentGame

    @JvmStatic
    fun setGameLayoutShown(shown: Boolean) {
        gameLayoutShown = shown
    }

    @JvmStatic
    fun isGameLayoutShown(): Boolean = gameLayoutShown
}
