package com.bralefen.game.sdk.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.GameRequest
import com.bralefen.game.sdk.GameSession
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.SdkConfig
import com.bralefen.game.sdk.SdkError
import com.bralefen.game.sdk.SessionListener
import java.io.File
import org.json.JSONObject

/**
 * Written for the build (the first commit lacks it; from HJGameSdk.createSession and PlatformSessions):
 * the session of one game launch. load() resolves the request's content through DeliveryEngine on a
 * worker thread, the loading view and the listener following its stages, then starts the game runtime
 * (RuntimeBinding) in the session's view; the runtime's messages go to the listener's onEvent, its
 * errors to onError. destroy releases the runtime and the package, then tells HJGameSdk.
 */
internal class GameSessionImpl(
    private val context: Context,
    private val host: Activity,
    private val request: GameRequest,
    private val listener: SessionListener,
    private val config: SdkConfig,
    private val onReleased: () -> Unit,
) : GameSession {
    private val main = Handler(Looper.getMainLooper())
    private val root = FrameLayout(host)
    private val loading = (config.loadingViewFactory ?: DefaultLoadingViewFactory()).create(host)
    private val info = RuntimeInfoView(host).apply { visibility = View.GONE }
    private var token: OperationToken? = null
    private var engine: DeliveryEngine? = null
    private var prepared: DeliveryEngine.Prepared? = null
    private var runtime: GameRuntime? = null
    private var startupObserver: Runnable? = null
    private var stage = ContentState.CHECKING
    private var destroyed = false

    override val view: View get() = root

    init {
        root.addView(loading.view, FrameLayout.LayoutParams(-1, -1))
        root.addView(info, FrameLayout.LayoutParams(-2, -2))
    }

    override fun load() {
        HJGameSdk.requireMainThread()
        if (destroyed) throw SdkError(SdkError.Code.SESSION_DESTROYED, "Game session is destroyed")
        if (token != null) return
        val current = OperationToken().also { token = it }
        render(ContentState.CHECKING, 0, 0, null)
        Thread({ prepare(current) }, "hjgame-load").apply { isDaemon = true; start() }
    }

    private fun prepare(current: OperationToken) {
        try {
            val dir = File(context.filesDir, "hjgame-runtime")
            val catalogs = CatalogRepository(ContentDisk(File(dir, "catalog")), config.trustedCatalogKeys, request.contentSource?.channel)
            val delivery = DeliveryEngine(config, catalogs, PackageStore(ContentDisk(File(dir, "packages")), catalogs, config.cacheQuotaBytes))
            engine = delivery
            val result = delivery.prepare(request, current) { state, completed, total ->
                main.post { if (token === current && !destroyed) render(state, completed, total, null) }
            }
            main.post { if (token === current && !destroyed) launch(result) else result.installed.close() }
        } catch (error: Exception) {
            val failure = error as? SdkError ?: SdkError(SdkError.Code.STORAGE, "Game content failed", true, error)
            main.post { if (token === current && !destroyed) fail(failure) }
        }
    }

    private fun launch(result: DeliveryEngine.Prepared) {
        prepared = result
        render(ContentState.LAUNCHING, 0, 0, null)
        val manifest = result.installed.manifest
        val launch = JSONObject().put("gameId", request.gameId).put("sessionId", request.launchId).put("seq", 1)
            .put("contentDir", result.installed.contentDir.path).put("bundle", manifest.bundle).put("scene", manifest.scene)
        try {
            val created = RuntimeBinding.create(host, launch.toString(), runtimeListener)
            runtime = created
            root.addView(created.getView(), 0, FrameLayout.LayoutParams(-1, -1))
            created.start()
        } catch (error: Exception) {
            fail(error as? SdkError ?: SdkError(SdkError.Code.RUNTIME_START, "Game runtime did not start", false, error))
        }
    }

    private val runtimeListener = object : GameRuntime.Listener {
        override fun onReady() {
            val result = prepared ?: return
            if (destroyed) return
            render(ContentState.READY, 0, 0, null)
            token?.let { engine?.discardPrepared(result, it) }
            startupObserver?.run()
            listener.onReady(request.gameId, result.installed.manifest.version)
        }

        override fun onMessage(json: String) {
            if (!destroyed) listener.onEvent(json)
        }

        override fun onError(error: SdkError) {
            if (!destroyed) fail(error)
        }

        override fun onClosed() {
            destroy(null)
        }
    }

    private fun render(state: ContentState, completed: Long, total: Long, error: SdkError?) {
        stage = state
        // A retry starts the load again with a fresh operation.
        val retry = Runnable { token = null; load() }
        loading.render(state, completed, total, error, if (state == ContentState.RETRYABLE_ERROR) retry else null)
        listener.onStateChanged(state, completed, total)
    }

    private fun fail(error: SdkError) {
        runtime?.let { releaseRuntime(it) }
        prepared?.installed?.close()
        prepared = null
        render(if (error.isRetryable) ContentState.RETRYABLE_ERROR else ContentState.TERMINAL_ERROR, 0, 0, error)
        listener.onError(error)
    }

    private fun releaseRuntime(current: GameRuntime) {
        runtime = null
        try {
            current.release()
        } catch (_: Exception) {
        }
        root.removeView(current.getView())
    }

    override fun pause() {
        runtime?.setPaused(true)
    }

    override fun resume() {
        runtime?.setPaused(false)
    }

    override fun sendPlatformEvent(event: String, payloadJson: String) {
        runtime?.dispatchMessage(JSONObject().put("event", event).put("payload", JSONObject(payloadJson)).toString())
    }

    override fun configurePlatform(optionsJson: String) {
        val options = JSONObject(optionsJson)
        runtime?.dispatchMessage(JSONObject().put("configure", options).toString())
    }

    override fun destroy() = destroy(null)

    override fun destroy(onReleased: Runnable?) {
        if (destroyed) {
            onReleased?.run()
            return
        }
        destroyed = true
        token?.drainCallbacks()
        runtime?.let { releaseRuntime(it) }
        prepared?.installed?.close()
        prepared = null
        (root.parent as? ViewGroup)?.removeView(root)
        this.onReleased()
        onReleased?.run()
    }

    fun setStartupObserver(observer: Runnable) {
        startupObserver = observer
    }

    fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
        root.setPadding(left, top, right, bottom)
    }

    fun setRuntimeInfoVisible(visible: Boolean, environment: String) {
        info.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) return
        val installed = prepared?.installed
        info.setInfo(
            JSONObject().put("sdkVersion", HJGameSdk.sdkVersion()).put("gameId", request.gameId)
                .put("source", prepared?.source ?: "").put("cacheHit", prepared?.cacheHit == true)
                .put("manifestReady", installed != null).put("resourceVersion", installed?.manifest?.version ?: "")
                .put("usbMiss", prepared?.usbMiss == true),
            environment,
            stage.name.lowercase(),
        )
    }
}
