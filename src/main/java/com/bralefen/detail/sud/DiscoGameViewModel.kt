/*
 * Bridges a SUD disco game view to GameManager: game callbacks reach the manager's listeners only
 * while this view model is the manager's current game, and app-side state is pushed into the game
 * through sudFSTAPPDecorator. requestGameCode fetches a login code over HTTP and hands it over on
 * handler only if the game session id and user id captured at request time still match.
 * applyGameRect converts an optional dp rectangle set through setViewGameRect into pixels before
 * the base class applies it. onCleared drops pending handler posts so late responses reach no
 * listener.
 */
package com.bralefen.detail.sud

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.engine.logfile.logMessage
import com.bralefen.base.BaseApplication
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.qihoo.qchatkit.utils.Tools
import java.util.HashMap
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import tech.renlefen.mgp.LorraDorWrapper.model.GameViewInfoModel
import tech.renlefen.mgp.LorraDorWrapper.state.SudMGPMGState
import tech.renlefen.mgp.LorraDorWrapper.utils.SudJsonUtils
import tech.renlefen.mgp.core.ISudFSMStateHandle
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange

/**
 * Game view model for the SUD disco game; forwards game events to [GameManager].
 */
class DiscoGameViewModel : QuickStartGameViewModel() {
    /**
     * JSON with top, left, right and bottom in dp; while it is empty the base rectangle is left
     * unchanged.
     */
    private var viewGameRect: String? = ""

    override fun onGameViewAttached(gameView: View?, handle: ISudFSMStateHandle?) {
        super.onGameViewAttached(gameView, handle)
    }

    fun notifyDiscoAction(state: String) {
        logger.log("run", state)
        // Exceptions thrown by the decorator are caught and logged, so callers never see a throw;
        // failures the SDK reports arrive through onFailure instead.
        runCatching {
            // The caller's state string is sent as the payload under the fixed
            // app_common_game_disco_action key.
            sudFSTAPPDecorator.notifyStateChange(
                "app_common_game_disco_action",
                state,
                object : ISudListenerNotifyStateChange {
                    override fun onFailure(errCode: Int, errMsg: String?) {
                        logger.log("stateNtfFailed", errCode, errMsg)
                    }

                    override fun onSuccess(data: String?) {
                        logger.log("stateNtf", data)
                    }
                }
            )
        }.onFailure {
            logger.log("failed", state)
        }
    }

    fun notifyState(state: String,dataJson:String) {
        logger.log("run", state,dataJson)
        runCatching {
            // General form: the caller chooses both the state key and its JSON payload.
            sudFSTAPPDecorator.notifyStateChange(
                state,
                dataJson,
                object : ISudListenerNotifyStateChange {
                    override fun onFailure(errCode: Int, errMsg: String?) {
                        logger.log("stateNtfFailed", errCode, errMsg)
                    }

                    override fun onSuccess(data: String?) {
                        logger.log("stateNtf", data)
                    }
                }
            )
        }.onFailure {
            logger.log("failed", state)
        }
    }

    fun getReadyDeferred(): Deferred<Unit> = session.readyDeferred()
    fun setViewGameRect(viewGameRect: String) {
        this.viewGameRect = viewGameRect
    }

    override fun requestGameCode(
        activity: Activity?,
        userId: String?,
        appId: String?,
        listener: BaseGameViewModel.GameGetCodeListener?
    ) {
        // A view model that is not the current game sends no request and never calls the listener
        // back.
        if (!GameManager.instance.isCurrentGame(this)) {
            return
        }
        // The answer is only delivered if the same game session and user are still active.
        fun isCurrentRequest(viewModel: DiscoGameViewModel, gameId: Long, uid: String?): Boolean =
            GameManager.instance.isCurrentGame(viewModel) &&
                gameId == viewModel.session.currentSessionId() &&
                uid == UserUtilsLite.getUserId()

        // Captured now and compared before every delivery; for example if the session id moves
        // from 5 to 6, or another user logs in, before the reply arrives, the listener gets
        // nothing.
        val gameSessionId: Long = session.currentSessionId()
        val currentUserId: String = UserUtilsLite.getUserId()
        val requestListener = object : ModelRequestListener<SudCode?> {
            private fun postFailure(viewModel: DiscoGameViewModel) {
                if (!isCurrentRequest(viewModel, gameSessionId, currentUserId)) {
                    return
                }
                listener?.onFailed()
            }

            private fun postSuccess(viewModel: DiscoGameViewModel, bean: SudCode?) {
                if (!isCurrentRequest(viewModel, gameSessionId, currentUserId)) {
                    return
                }
                listener?.onSuccess(bean?.code)
            }

            private fun postDeliveryFailed(viewModel: DiscoGameViewModel) {
                if (!isCurrentRequest(viewModel, gameSessionId, currentUserId)) {
                    return
                }
                listener?.onFailed()
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: SudCode?
            ) {
                logMessage("GamePlatformV2", "failure=SUD_CODE_UNAVAILABLE errno=$errno")
                // Posted to handler, so the check and the callback run there, and onCleared can
                // cancel them.
                handler.post { postFailure(this@DiscoGameViewModel) }
            }

            // Intentionally empty; delivery happens in onResponse.
            override fun onAsyncResponse(bean: SudCode?) {
            }

            override fun onResponse(bean: SudCode?) {
                try {
                    // A null bean still produces onSuccess with a null code; the catch covers only
                    // a failure while posting.
                    handler.post { postSuccess(this@DiscoGameViewModel, bean) }
                } catch (e: Exception) {
                    logMessage("GamePlatformV2", "failure=SUD_CODE_DELIVERY_FAILED")
                    handler.post {
                        postDeliveryFailed(this@DiscoGameViewModel)
                    }
                }
            }
        }
        // Built with an empty parameter map, so the URL carries no extra query values.
        HttpClient.executeAsync(
            ModelRequest(
                0, HttpUtils.buildUrl(
                    HttpConstant.SUD.GET_CODE,
                    HashMap<String?, String?>()
                ), requestListener
            )
        )
    }

    override fun applyGameRect(viewInfoModel: GameViewInfoModel?) {
        logger.log(viewGameRect)
        // A parse or conversion error is logged, and the base class still receives the model with
        // whatever fields were assigned before the error.
        runCatching {
        if (viewInfoModel != null) {
            if (!TextUtils.isEmpty(viewGameRect)) {
                val topBottomModel = SudJsonUtils.fromJson(
                    viewGameRect, GameViewInfoModel.GameViewRectModel::class.java
                )
                // Each side is converted from dp to pixels with the application context and
                // written into the model in place.
                viewInfoModel.view_game_rect.top = Tools.dipToPixel(
                    BaseApplication.getContext(), topBottomModel.top
                )
                viewInfoModel.view_game_rect.left = Tools.dipToPixel(
                    BaseApplication.getContext(), topBottomModel.left
                )
                viewInfoModel.view_game_rect.right = Tools.dipToPixel(
                    BaseApplication.getContext(), topBottomModel.right
                )
                viewInfoModel.view_game_rect.bottom = Tools.dipToPixel(
                    BaseApplication.getContext(), topBottomModel.bottom
                )
            }
        }
        }.onFailure {
            logger.log(viewGameRect)
        }
        super.applyGameRect(viewInfoModel)
    }

    override fun onGameDestroyed() {
        logger.log()
        val gameManager = GameManager
        // Only the current game notifies the lifecycle listener; the base class is called in every
        // case.
        if (gameManager.instance.isCurrentGame(this)) {
            val iGameSudCallback = gameManager.instance.gameLifecycleListener
            iGameSudCallback?.onGameDestroyed()
        }
        super.onGameDestroyed()
    }


    override fun onGameMGCommonGameDiscoAction(
        handle: ISudFSMStateHandle?,
        model: SudMGPMGState.MGCommonGameDiscoAction?,
        dataJson: String
    ) {
        logger.log(model?.actionId, model?.isSuccess, dataJson)
        val gameManager = GameManager
        if (gameManager.instance.isCurrentGame(this)) {
            val iGameSudCallback = gameManager.instance.discoActionListener
            // The raw dataJson is parsed into a JSONObject and passed on under the callback's own
            // name.
            iGameSudCallback?.onAction("onGameMGCommonGameDiscoAction", JSONObject(dataJson))
        }
        super.onGameMGCommonGameDiscoAction(handle, model, dataJson)
    }

    override fun onGameMGCommonGameDiscoActionEnd(
        handle: ISudFSMStateHandle?,
        model: SudMGPMGState.MGCommonGameDiscoActionEnd?
    ) {
        logger.log(model?.actionId, model?.playerId)
        if (model != null) {
            val gameManager = GameManager
            if (gameManager.instance.isCurrentGame(this)) {
                val iGameSudCallback = gameManager.instance.discoActionListener
                // The end event reaches the listener under its own name, carrying only actionId
                // and playerId. A null model sends nothing.
                iGameSudCallback?.onAction("onGameMGCommonGameDiscoActionEnd", JSONObject().apply {
                    put("actionId", model.actionId)
                    put("playerId", model.playerId)
                })
            }
        }
        super.onGameMGCommonGameDiscoActionEnd(handle, model)
    }


    override fun onGameMGCommonGameState(
        handle: ISudFSMStateHandle?,
        opt: SudMGPMGState.MGCommonGameState?
    ) {
        logger.log(opt?.gameState)
        val gameManager = GameManager
        // gameState stays null unless this is the current game and opt is present, so none of the
        // branches below fire otherwise.
        val gameState = if (gameManager.instance.isCurrentGame(this) && opt != null) {
            opt.gameState
        } else {
            null
        }
        // 0, 1 and 2 trigger onGameIdle, onGameLoading and onGamePlaying; any other value notifies
        // nothing.
        if ( gameState != null&&gameState == 0) {
            val iGameSudCallback = gameManager.instance.gameLifecycleListener
            iGameSudCallback?.onGameIdle()
        } else if (gameState != null&&gameState == 1) {
            val iGameSudCallback = gameManager.instance.gameLifecycleListener
            iGameSudCallback?.onGameLoading()
        } else if (gameState != null&&gameState == 2) {
            val iGameSudCallback = gameManager.instance.gameLifecycleListener
            iGameSudCallback?.onGamePlaying()
        }
        super.onGameMGCommonGameState(handle, opt)
    }

    override fun onGameStarted() {
        logger.log()
        val gameManager = GameManager
        if (gameManager.instance.isCurrentGame(this)) {
            val iGameSudCallback = gameManager.instance.gameLifecycleListener
            iGameSudCallback?.onGameStarted()
        }
        super.onGameStarted()
    }

    override fun onGameStateChange(
        handle: ISudFSMStateHandle?,
        state: String?,
        dataJson: String?
    ): Boolean {
        return super.onGameStateChange(handle, state, dataJson)
    }

    override fun onPlayerStateChange(
        handle: ISudFSMStateHandle?,
        userID: String?,
        state: String?,
        dataJson: String?
    ): Boolean {
        // Only changes for the logged-in user reach sudGamePlayerStateListener; other players'
        // changes go straight to the base class.
        val isFilter = !TextUtils.equals(userID, UserUtilsLite.getUserId())
        if (isFilter) {
            return super.onPlayerStateChange(handle, userID, state, dataJson)
        }
        val gameManager = GameManager
        if(gameManager.instance.isCurrentGame(this)) {
            gameManager.instance.sudGamePlayerStateListener?.onPlayerStateChange(state,dataJson)
        }
        return super.onPlayerStateChange(handle, userID, state, dataJson)
    }

    override fun onCleared() {
        super.onCleared()
        // Removes every pending post, including code deliveries, so a reply arriving after
        // clearing calls no listener.
        handler.removeCallbacksAndMessages(null)
    }
}
