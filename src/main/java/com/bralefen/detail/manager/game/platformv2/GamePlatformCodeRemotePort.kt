package com.bralefen.detail.manager.game.platformv2

interface GamePlatformCodeRemotePort {
    /**
     * Suspends; a code that can't be had is thrown as a failure, never returned as null.
     */
    suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode
}
