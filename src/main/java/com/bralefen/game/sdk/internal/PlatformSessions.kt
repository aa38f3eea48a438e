/*
 * Static entry points, callable from Java as plain static methods, that create a game session from
 * a resolved content source and then adjust an existing session. The three setters cast the
 * session to GameSessionImpl, so they work only on sessions of that class; any other GameSession
 * throws ClassCastException.
 */
package com.bralefen.game.sdk.internal

import android.app.Activity
import com.bralefen.game.sdk.GameRequest
import com.bralefen.game.sdk.GameSession
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.SessionListener
import kotlin.jvm.JvmStatic

object PlatformSessions {
    @JvmStatic
    fun create(
        host: Activity,
        gameId: String,
        launchId: String,
        source: ResolvedContent,
        listener: SessionListener,
    ): GameSession {
        val request = GameRequest(gameId, launchId)
        // The content source is attached before the request is handed to createSession.
        request.contentSource = source
        return HJGameSdk.createSession(host, request, listener)
    }

    @JvmStatic
    fun addObserver(session: GameSession, observer: Runnable) {
        (session as GameSessionImpl).setStartupObserver(observer)
    }

    @JvmStatic
    fun setBounds(session: GameSession, left: Int, top: Int, right: Int, bottom: Int) {
        (session as GameSessionImpl).applyPadding(left, top, right, bottom)
    }

    @JvmStatic
    fun setVisible(session: GameSession, visible: Boolean, environment: String) {
        (session as GameSessionImpl).setRuntimeInfoVisible(visible, environment)
    }
}
