package com.bralefen.detail.manager.game.platformv2

import android.app.Activity
import android.view.ViewGroup
import com.bralefen.detail.manager.game.BilliardsPreviewView
import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.GameRequest
import com.bralefen.game.sdk.GameSession
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.SdkError
import com.bralefen.game.sdk.SessionListener
import org.json.JSONObject

/**
 * Written for the build (the first commit lacks it; from GamePlatformHostViewSession and the engine
 * port that GamePlatformHostCoordinator drives): the port over the game SDK. A session is an
 * HJGameSdk session for the game (mgId) and the game room, shown in the preview view; its loading
 * stages, readiness, events and errors go to the coordinator's listener, and a fresh code is handed
 * to the game as its platform options.
 */
internal class GamePlatformSdkAdapter(
    private val activity: Activity,
    private val container: BilliardsPreviewView,
) : GamePlatformEnginePort {
    private var current: GameSession? = null

    override suspend fun loadGame(params: GamePlatformLaunchParams, code: GamePlatformCode) {
        // The SDK must have its configuration for this environment before a session is made.
        GamePlatformCoreBootstrap.ensureLaunchable(params)
    }

    override fun startSession(
        params: GamePlatformLaunchParams,
        code: GamePlatformCode,
        listener: GamePlatformEnginePort.Listener,
    ): GamePlatformEnginePort.Session {
        val request = GameRequest(params.mgId.toString(), params.roomId)
        val session = HJGameSdk.createSession(activity, request, object : SessionListener {
            override fun onStateChanged(state: ContentState, completedBytes: Long, totalBytes: Long) {
                val completed = if (totalBytes > 0) completedBytes.coerceIn(0, totalBytes) else completedBytes.coerceAtLeast(0)
                listener.onLoadingState(
                    GamePlatformLoadingState(state.name.lowercase(), completed, totalBytes.coerceAtLeast(0), state == ContentState.RETRYABLE_ERROR, null)
                )
            }

            override fun onReady(gameId: String, gameVersion: String) {
                container.setActive(true)
                listener.onStarted()
            }

            override fun onError(error: SdkError) {
                listener.onFailed(error.code.ordinal, null)
            }

            override fun onEvent(eventJson: String) {
                val state = runCatching { JSONObject(eventJson).optString("state") }.getOrNull()
                if (state.isNullOrEmpty()) listener.onGameViewLayoutChanged(eventJson) else listener.onStateChanged(state)
            }
        })
        current = session
        container.addView(session.view, ViewGroup.LayoutParams(-1, -1))
        session.configurePlatform(optionsOf(code))
        session.load()
        return object : GamePlatformEnginePort.Session {
            override fun applyCode(code: GamePlatformCode) = session.configurePlatform(optionsOf(code))

            override fun destroy() {
                container.setActive(false)
                if (current === session) current = null
                session.destroy { listener.onFinished() }
            }
        }
    }

    override fun shutdown() {
        current?.destroy()
        current = null
    }

    private fun optionsOf(code: GamePlatformCode): String =
        JSONObject().put("code", code.value).put("appKey", code.appKey).toString()
}
