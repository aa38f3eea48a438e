/*
 * Relays JSON room commands from a WebView page to the GamePlatformRoomCoordinator bound to that
 * WebView, and writes the resulting view states back through a named JavaScript callback.
 * onRawMessage may run on any thread: it parses the message and posts it to the main handler,
 * where handleCommand checks the token, looks up the coordinator and forwards the command. The
 * token is replaced on every detach, so commands and replies issued under an older token are
 * dropped. attachWebView, detachCoordinator and destroy must run on the main thread, and destroy
 * is final.
 */
package com.bralefen.detail.manager.game.platformv2

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

class GamePlatformPageBridge {
    /**
     * Both references are weak, so the bridge does not keep the WebView or coordinator alive.
     */
    private var webViewRef = WeakReference<WebView>(null)
    private var coordinatorRef = WeakReference<GamePlatformRoomCoordinator>(null)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Identity of the current page session, compared by reference and swapped on each detach.
     */
    @Volatile
    private var token = Any()

    @Volatile
    private var disposed = false

    fun attachWebView(next: WebView) {
        checkMainThread()
        // Re-attaching the same live WebView does nothing; attaching after destroy throws
        // IllegalStateException.
        if (webViewRef.get() === next && disposed.not()) return
        check(disposed.not())
        // Switching WebViews closes the old coordinator session and moves the registration to the
        // new WebView.
        detachCoordinator()
        webViewRef.get()?.let { GamePlatformRoomCoordinator.unregisterBridge(it, this) }
        webViewRef = WeakReference(next)
        GamePlatformRoomCoordinator.registerBridge(next, this)
    }

    fun detachCoordinator() {
        checkMainThread()
        val old = token
        token = Any()
        // The old token is passed on so the coordinator can tell which session ended.
        coordinatorRef.get()?.onPageClosed(old)
        coordinatorRef.clear()
    }

    fun destroy() {
        checkMainThread()
        if (disposed) return
        disposed = true
        detachCoordinator()
        webViewRef.get()?.let { GamePlatformRoomCoordinator.unregisterBridge(it, this) }
        webViewRef.clear()
        // Discards posted commands that have not run yet.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun onRawMessage(raw: String) {
        // The token is captured before posting, so a detach between receipt and handling
        // invalidates this command.
        val invocationToken = token
        if (disposed || raw.length > 8_192) return
        val command = GamePlatformRoomCommand.parse(raw) ?: return
        mainHandler.post { handleCommand(invocationToken, command) }
    }

    private fun handleCommand(invocationToken: Any, command: GamePlatformRoomCommand) {
        if (disposed || token !== invocationToken) return
        val web = webViewRef.get() ?: return
        val coordinator = GamePlatformRoomCoordinator.coordinatorFor(web)
        if (coordinator == null) {
            sendToPage(
                web,
                invocationToken,
                command,
                GamePlatformRoomSession.ViewState(
                    state = "failed",
                    reason = "PAGE_NOT_BOUND",
                ),
            )
            return
        }
        // If the WebView is now bound to a different coordinator, the old session is closed and
        // this command is discarded instead of going to the new one.
        val previous = coordinatorRef.get()
        if (previous != null && previous !== coordinator) {
            detachCoordinator()
            return
        }
        coordinatorRef = WeakReference(coordinator)
        // The state callback can fire many times; each reply first checks that the WebView is
        // still bound to this coordinator.
        coordinator.handleCommand(invocationToken, command) { state ->
            if (GamePlatformRoomCoordinator.coordinatorFor(web) !== coordinator) return@handleCommand
            sendToPage(web, invocationToken, command, state)
        }
    }

    private fun sendToPage(
        web: WebView,
        invocationToken: Any,
        command: GamePlatformRoomCommand,
        state: GamePlatformRoomSession.ViewState,
    ) {
        // Re-checked because this can run after a detach, destroy or WebView change; commands
        // without a callback get no reply.
        if (disposed || token !== invocationToken || webViewRef.get() !== web) return
        val callback = command.callback ?: return
        val identityJson =
            JSONObject()
                .put("roomId", command.identity.roomId)
                .put("instanceId", command.identity.instanceId)
                .put("appId", command.identity.appId)
                .put("environment", command.identity.environment.wireValue)
                .put("mgId", command.identity.mgId)
                .put("gameRoomId", command.identity.gameRoomId)
        val data =
            JSONObject()
                .put("identity", identityJson)
                .put("state", state.state)
                .put("retryable", state.retryable)
                .apply {
                    state.stage?.let { put("stage", it) }
                    state.progress?.let { put("progress", it.toDouble()) }
                    state.reason?.let { put("reason", it) }
                    // The error report is converted to org.json by round-tripping its string form.
                    state.errorReport?.let { put("errorReport", JSONObject(it.toJsonObject().toString())) }
                }
        val message =
            JSONObject()
                .put("errcode", if (state.state == "failed") 1 else 0)
                .put(
                    "errmsg",
                    when {
                        state.state == "closed" -> "游戏已结束"
                        state.state != "failed" -> ""
                        state.reason in setOf("ACCOUNT_CHANGED", "ACCOUNT_UNAVAILABLE") -> "请重新登录后进入游戏"
                        state.reason == "PAGE_NOT_BOUND" -> "请重新进入直播间后重试"
                        state.reason == "CORE_CONFIGURATION_UNAVAILABLE" -> "当前游戏暂不可用，请稍后重试"
                        state.errorReport != null -> state.errorReport.message
                        else -> "游戏暂不可用，请重新进入后重试"
                    },
                )
                .put("data", data)

        try {
            // parse only accepts identifier callbacks, so the script is a plain call such as
            // cb({...}) with JSON as the argument.
            web.evaluateJavascript(
                "$callback($message)",
                null,
            )
        } catch (_: RuntimeException) {
            // A failing evaluation closes the coordinator session.
            detachCoordinator()
        }
    }

    private fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Native page owner requires main"
        }
    }
}
