/*
 * Abstraction over the game engine. startSession opens a Session tied to a Listener that receives
 * lifecycle, state, layout, loading, error and status callbacks. The Session lets later code be
 * applied and is released with destroy, while loadGame and shutdown take no session.
 */
package com.bralefen.detail.manager.game.platformv2

interface GamePlatformEnginePort {
    fun startSession(
        params: GamePlatformLaunchParams,
        code: GamePlatformCode,
        listener: Listener
    ): Session

    suspend fun loadGame(params: GamePlatformLaunchParams, code: GamePlatformCode)

    fun shutdown()

    interface Session {
        fun applyCode(code: GamePlatformCode)

        fun destroy()
    }

    interface Listener {
        fun onStarted()

        fun onStateChanged(stateJson: String)

        fun onLoadingState(state: GamePlatformLoadingState)

        fun onGameViewLayoutChanged(resultJson: String)

        fun onFinished()

        fun onError(code: Int)

        fun onErrorReport(report: GamePlatformErrorReport)

        fun onFailed(errorCode: Int, report: GamePlatformErrorReport?)

        fun onReady()

        fun onStatusCode(statusCode: Int)
    }
}
