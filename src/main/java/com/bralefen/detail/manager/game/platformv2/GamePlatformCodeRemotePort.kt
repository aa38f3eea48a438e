package com.bralefen.detail.manager.game.platformv2

interface GamePlatformCodeRemotePort {
    /**
     * Suspends; a null result leaves the caller with no code to launch with.
     */
    suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode?
}
