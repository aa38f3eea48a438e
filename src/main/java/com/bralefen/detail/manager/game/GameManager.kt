package com.bralefen.detail.manager.game

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bralefen.detail.sud.DiscoGameViewModel
import com.bralefen.detail.sud.SudGameNativeLifecycle
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * The live room's one mini game: the container that the dynamic layout gives it (attach/detach),
 * the game that a switch notice loads there, and the listeners that the H5 bridge registers for
 * the game's events. DiscoGameViewModel reads the listeners only while it is the current game.
 */
class GameManager {

    interface GameLifecycleListener {
        fun onGameStarted()

        fun onGameDestroyed()

        fun onGameIdle()

        fun onGamePlaying()

        fun onGameLoading()
    }

    fun interface DiscoActionListener {
        fun onAction(method: String, args: JSONObject?)
    }

    fun interface SudGamePlayerStateListener {
        fun onPlayerStateChange(state: String?, dataJson: String?)
    }

    var gameLifecycleListener: GameLifecycleListener? = null
    var discoActionListener: DiscoActionListener? = null
    var sudGamePlayerStateListener: SudGamePlayerStateListener? = null

    private val gestureResetTracker = GameGestureResetTracker()

    /** A new value each time the game session (room and game) changes or is cleared. */
    val gestureResetFlow: StateFlow<GameGestureResetTracker.Reset?> = gestureResetTracker.resets

    private var container: ViewGroup? = null
    private var owner: LifecycleOwner? = null
    private var currentGame: DiscoGameViewModel? = null
    private var gameView: View? = null

    /** The H5 page's rect for the game view, handed to every game that is loaded afterwards. */
    private var gameViewInfo: String = ""

    /** The H5 page's game config, kept for the game that is loaded next. */
    private var gameConfig: String = ""

    /**
     * The one native game load of the process: the game view model loads through it, a release
     * resets it, and awaitRelease waits for its completion.
     */
    internal val nativeLifecycle: SudGameNativeLifecycle = SudGameNativeLifecycle.create()

    private val gameViewObserver = Observer<View?> { view -> showGameView(view) }

    fun isCurrentGame(viewModel: DiscoGameViewModel): Boolean = currentGame === viewModel

    /** Takes the dynamic layout's game container; the game view goes there. */
    fun attach(container: ViewGroup, owner: LifecycleOwner) {
        this.container = container
        this.owner = owner
        currentGame?.gameViewLiveData?.removeObserver(gameViewObserver)
        showGameView(null)
        currentGame?.gameViewLiveData?.observe(owner, gameViewObserver)
    }

    /** Only the attached container is let go; a stale container's detach changes nothing. */
    fun detach(container: ViewGroup?) {
        if (container == null || container !== this.container) return
        releaseCurrentGame()
        this.container = null
        this.owner = null
    }

    /** Releases the game and forgets the container and the H5 page's settings. */
    fun reset() {
        releaseCurrentGame()
        container = null
        owner = null
        gameViewInfo = ""
        gameConfig = ""
    }

    /**
     * Loads game [mgId] of room [appRoomId] into the attached container. An mgId of 0 only releases
     * the current game; without a container nothing is loaded.
     */
    fun switchGame(activity: Activity, appRoomId: String, mgId: Long, liveId: String) {
        releaseCurrentGame()
        if (mgId == 0L) return
        val owner = owner ?: return
        if (container == null) return
        val game = DiscoGameViewModel()
        game.setViewGameRect(gameViewInfo)
        currentGame = game
        gestureResetTracker.updateSession(appRoomId, mgId)
        game.gameViewLiveData.observe(owner, gameViewObserver)
        game.switchGame(activity, appRoomId, mgId)
    }

    /** Lets the current game go; awaitRelease waits until the engine has destroyed it. */
    fun releaseCurrentGame() {
        val game = currentGame
        currentGame = null
        if (game != null) {
            gestureResetTracker.clearSession()
            game.gameViewLiveData.removeObserver(gameViewObserver)
            showGameView(null)
        }
        nativeLifecycle.reset()
    }

    /** Returns at once when no game was loaded; fails when the last release failed. */
    suspend fun awaitRelease() {
        nativeLifecycle.getCompletion().await()
    }

    /** A comment that the viewer sent reaches the game as the app's own text-hit state. */
    fun onCommentSent(content: String?) {
        val game = currentGame ?: return
        if (content.isNullOrEmpty()) return
        game.notifyState(
            "app_common_self_text_hit",
            JSONObject().put("text", content).toString()
        )
    }

    fun sendDiscoAction(data: String) {
        currentGame?.notifyDiscoAction(data)
    }

    fun sendSudAction(state: String, data: String) {
        currentGame?.notifyState(state, data)
    }

    fun setSudGameConfig(data: String) {
        gameConfig = data
    }

    fun setSudGameViewInfo(data: String) {
        gameViewInfo = data
        currentGame?.setViewGameRect(data)
    }

    private fun showGameView(view: View?) {
        val old = gameView
        if (old === view) return
        (old?.parent as? ViewGroup)?.removeView(old)
        gameView = view
        if (view != null) {
            container?.addView(view, ViewGroup.LayoutParams(-1, -1))
        }
    }

    companion object {
        val tag = "GameManager"

        private var sInstance: GameManager? = null

        /** Creates the shared manager once; every later call keeps it. */
        @JvmStatic
        fun ensureInit() {
            if (sInstance == null) {
                sInstance = GameManager()
            }
        }

        @JvmStatic
        val instance: GameManager
            get() {
                ensureInit()
                return sInstance!!
            }
    }
}
