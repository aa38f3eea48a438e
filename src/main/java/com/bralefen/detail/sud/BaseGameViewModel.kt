package com.bralefen.detail.sud

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModel
import com.bralefen.detail.manager.game.GameManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGListener
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSTAPPDecorator
import tech.renlefen.mgp.LorraDorWrapper.model.GameViewInfoModel
import tech.renlefen.mgp.LorraDorWrapper.utils.SudJsonUtils
import tech.renlefen.mgp.core.ISudFSMStateHandle
import tech.renlefen.mgp.core.ISudListenerInitSDK
import tech.renlefen.mgp.core.SudMGP

/**
 * One mini game of a room: switchGame asks the subclass for a login code, starts the SDK and loads
 * the game through GameManager's native lifecycle, then hands the game's view to setGameView.
 * Each switch starts a new session; an answer that arrives for an older session is dropped.
 * The subclass is the game's SudFSMMGListener; the event members here are the ones it takes over.
 */
abstract class BaseGameViewModel : ViewModel() {

    interface GameGetCodeListener {
        fun onSuccess(code: String?)

        fun onFailed()
    }

    /** The current load: its id changes with every switch, and ready completes when the game starts. */
    class GameSession {
        private var id = 0L
        private var ready = CompletableDeferred<Unit>()

        fun currentSessionId(): Long = id

        fun readyDeferred(): Deferred<Unit> = ready

        internal fun next() {
            id += 1
            ready.cancel()
            ready = CompletableDeferred()
        }

        internal fun markReady() {
            ready.complete(Unit)
        }
    }

    protected val handler = Handler(Looper.getMainLooper())
    protected val sudFSTAPPDecorator = SudFSTAPPDecorator()
    protected val session = GameSession()

    private var gameRoomId: String? = null
    private var gameView: View? = null

    protected abstract fun getAppId(): String?

    protected abstract fun getAppKey(): String?

    protected abstract fun getLanguage(): String?

    protected abstract fun getUserId(): String?

    protected abstract fun isTestEnv(): Boolean

    protected abstract fun requestGameCode(
        activity: Activity?,
        userId: String?,
        appId: String?,
        listener: GameGetCodeListener?
    )

    /** Sets the rect that the game may draw in; the model already holds the view's size. */
    protected abstract fun applyGameRect(gameViewInfoModel: GameViewInfoModel?)

    protected abstract fun setGameView(gameView: View?)

    protected abstract fun clearGameView()

    /** Called when the game asks for its view's info, before the answer goes back. */
    protected open fun onGameViewAttached(gameView: View?, handle: ISudFSMStateHandle?) {
    }

    /** Loads game [gameId] of room [gameRoomId]; a game id of 0 or less loads nothing. */
    fun switchGame(activity: Activity, gameRoomId: String, gameId: Long) {
        session.next()
        this.gameRoomId = gameRoomId
        if (gameId <= 0 || activity.isFinishing) return
        val sessionId = session.currentSessionId()
        requestGameCode(activity, getUserId(), getAppId(), object : GameGetCodeListener {
            override fun onSuccess(code: String?) {
                if (sessionId != session.currentSessionId() || code.isNullOrEmpty()) return
                initSdk(activity, code, gameId, sessionId)
            }

            override fun onFailed() {
                failSession(sessionId)
            }
        })
    }

    private fun initSdk(activity: Activity, code: String, gameId: Long, sessionId: Long) {
        SudMGP.initSDK(activity, getAppId(), getAppKey(), isTestEnv(), object : ISudListenerInitSDK {
            override fun onSuccess() {
                if (sessionId != session.currentSessionId()) return
                loadGame(activity, code, gameId)
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                failSession(sessionId)
            }
        })
    }

    private fun failSession(sessionId: Long) {
        if (sessionId != session.currentSessionId()) return
        session.next()
        clearGameView()
    }

    private fun loadGame(activity: Activity, code: String, gameId: Long) {
        val listener = this as? SudFSMMGListener ?: return
        val app = GameManager.instance.nativeLifecycle.createGame(listener) { decorator ->
            SudMGP.loadMG(activity, getUserId(), gameRoomId, code, gameId, getLanguage(), decorator)
        } ?: return
        sudFSTAPPDecorator.setISudFSTAPP(app)
        gameView = app.gameView
        setGameView(app.gameView)
    }

    open fun onGetGameViewInfo(handle: ISudFSMStateHandle, dataJson: String?) {
        val view = gameView ?: return
        val model = GameViewInfoModel()
        model.ret_code = 0
        model.view_size.width = view.width
        model.view_size.height = view.height
        applyGameRect(model)
        onGameViewAttached(view, handle)
        handle.success(SudJsonUtils.toJson(model))
    }

    open fun onGameStarted() {
        session.markReady()
    }

    open fun onGameDestroyed() {
        sudFSTAPPDecorator.setISudFSTAPP(null)
        gameView = null
        clearGameView()
    }
}
