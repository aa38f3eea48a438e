/*
 * Hosts a native game engine inside an Android activity, using one shared SurfaceView, one
 * background worker thread and process-wide state kept in Hub. The factory creates a Runtime. Its
 * start attaches platform services, initializes the native libraries on the worker, configures the
 * engine and attaches the surface, then waits for a launcherReady event before sending the load
 * envelope. Native events enter through onNativeEvent, hop to the main thread, and are filtered by
 * protocol version, epoch and the launch context's gameId, sessionId and seq. Release either sends
 * a destroy message or resets the engine, and finish clears Hub.current and reports onClosed. A
 * native failure sets quarantine, which blocks any later runtime.
 */
package com.bralefen.game.runtime

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cocos.lib.HJPlatformServices
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.SdkError
import com.bralefen.game.sdk.internal.GameRuntime
import com.bralefen.game.sdk.internal.RuntimePlatform
import org.json.JSONObject

internal class CocosRuntimeFactory : GameRuntime.Factory {
    companion object {
        // Runtime events are handed to the active runtime on the main thread.
        @JvmStatic
        fun onNativeEvent(type: String, json: String) {
            // Events that arrive while no runtime is current are discarded. The runtime is
            // captured here so deliverEvent can tell whether it was replaced or finished while the
            // post was queued.
            val runtime = Hub.current ?: return
            Hub.mainHandler.post { deliverEvent(runtime, type, json) }
        }

        private fun deliverEvent(runtime: Runtime, type: String, json: String) {
            if (Hub.current === runtime) runtime.handleEvent(type, json)
        }
    }

    /**
     * Process-wide state shared by every Runtime. current is read from the worker and native
     * callback threads, which is why it is volatile.
     */
    private object Hub {
        @Volatile var current: Runtime? = null
        /**
         * Set only in onNativeFailure and never cleared here, so after a native failure both
         * create and start refuse every later runtime.
         */
        var quarantined = false
        var nativeReady = false
        /**
         * Highest launcher epoch accepted so far. It outlives a single runtime, so a later runtime
         * can replay it from onAttached.
         */
        var readyEpoch = 0L
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * A single worker thread serves every runtime, so all native calls posted here run one at
         * a time in post order.
         */
        private val thread by lazy { HandlerThread("HJGame.Cocos").apply { start() } }
        val worker by lazy { Handler(thread.looper) }
        private var surface: SurfaceView? = null

        /**
         * One SurfaceView is created from the first context passed in, and every later runtime
         * reuses it.
         */
        fun surfaceFor(context: Context): SurfaceView =
            surface ?: SurfaceView(context).also { surface = it }
    }

    override fun create(host: Activity, launch: String, listener: GameRuntime.Listener): GameRuntime {
        HJGameSdk.requireMainThread()
        RuntimePlatform.checkEnvironment(host.applicationContext)
        check(Hub.current == null && !Hub.quarantined) {
            "Cocos Runtime is still releasing or quarantined"
        }
        // The launch string must be valid JSON containing gameId, sessionId and seq. Otherwise
        // JSONObject or the later getString and getLong calls throw.
        return Runtime(host, JSONObject(launch), listener, Hub.surfaceFor(host.applicationContext))
    }

    private class Runtime(
        host: Activity,
        private val context: JSONObject,
        private var listener: GameRuntime.Listener?,
        private val surfaceView: SurfaceView,
    ) : GameRuntime, SurfaceHolder.Callback {
        @Volatile private var released = false
        @Volatile private var closed = false
        /**
         * Incremented on each surface create and destroy and on release. Work posted earlier
         * compares its captured value against this and is skipped if it differs.
         */
        @Volatile private var generation = 0L
        @Volatile private var paused = false
        @Volatile private var activity: Activity? = host
        private var started = false
        private var launched = false
        private var failed = false
        private var ready = false
        private var releaseRequested = false
        private var loadSent = false
        private var surfaceValid = false
        /**
         * Epoch of the launcherReady that triggered load. Zero means no load has been sent, and
         * later game events must carry exactly this epoch.
         */
        private var loadEpoch = 0L
        /**
         * Remaining ready-timeout budget. stopTimer subtracts elapsed time from it, and
         * onConfigured resets it to the full value.
         */
        private var timeoutMillis = 15_000L
        private var timerStart = 0L
        private var timerRunning = false

        private val readyTimeout = Runnable {
            reportError(SdkError(SdkError.Code.RUNTIME_TIMEOUT, "Launcher ready timed out", isRetryable = true))
        }

        /**
         * Posted by release and cancelled by finish. If finish has not run within 10 seconds,
         * platform services are detached and the still-attached listener gets an error.
         */
        private val releaseTimeout = Runnable {
            HJPlatformServices.detach()
            listener?.onError(SdkError(SdkError.Code.RUNTIME_TIMEOUT, "Runtime release has not completed"))
        }

        // Frame loop on the worker thread; stops once this runtime is no longer current or closed.
        private val frame = object : Runnable {
            override fun run() {
                val runtime = this@Runtime
                if (Hub.current !== runtime || closed) return
                try {
                    CocosNative.frame()
                } catch (error: Throwable) {
                    runtime.fail(error)
                    return
                }
                if (Hub.current === runtime && !closed) {
                    // The 16 ms delay is added after each frame's own work, so slow frames lower
                    // the rate below about 60 per second.
                    Hub.worker.postDelayed(this, 16)
                }
            }
        }

        override fun getView(): SurfaceView = surfaceView

        override fun start() {
            HJGameSdk.requireMainThread()
            check(!started && !released && Hub.current == null && !Hub.quarantined)
            started = true
            // Claiming Hub.current first lets native events and postToNative reach this runtime.
            // If attach fails below, it stays current until release and finish clear it.
            Hub.current = this
            surfaceView.holder.addCallback(this)
            surfaceView.setOnTouchListener { _, event -> handleTouch(event) }
            try {
                HJPlatformServices.attach(activity!!)
            } catch (error: Exception) {
                reportError(SdkError(
                    SdkError.Code.RUNTIME_START, "Runtime platform setup failed", isRetryable = false, cause = error))
                return
            }
            // Read directly because surfaceCreated may already have fired before this callback was
            // registered.
            surfaceValid = surfaceView.holder.surface.isValid
            // launched is still false here, so the timer covers native initialization whatever the
            // surface or pause state.
            updateTimer()
            // The application context is captured on the main thread because release may null
            // activity before the worker runs.
            val appContext = activity!!.applicationContext
            Hub.worker.post { initNative(appContext) }
        }

        private fun initNative(appContext: Context) {
            // A release that lands before initialization skips all native work and closes
            // immediately.
            if (released) {
                Hub.mainHandler.post(::finish)
                return
            }
            try {
                // Libraries and engine init run once per process. A later runtime only sets the
                // host and configuration again.
                if (!Hub.nativeReady) {
                    System.loadLibrary("hjgame_core")
                    System.loadLibrary("hjgame_cap_billiards")
                    System.loadLibrary("hjgame_cap_gomoku")
                    CocosNative.init(appContext, appContext.assets)
                    Hub.nativeReady = true
                }
                CocosNative.host(activity)
                CocosNative.configure(context.toString())
                Hub.mainHandler.post(::onConfigured)
            } catch (error: Throwable) {
                fail(error)
            }
        }

        private fun onConfigured() {
            if (released) return
            launched = true
            stopTimer()
            // The budget restarts at the full 15 seconds for the surface and load phase,
            // discarding whatever remained from initialization.
            timeoutMillis = 15_000
            acquireSurface()
            updateTimer()
            Hub.worker.post(frame)
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            if (released) return
            surfaceValid = true
            // Bumping generation drops resizes, touches and pending attaches that were queued for
            // the previous surface.
            generation += 1
            if (launched) acquireSurface()
            updateTimer()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            if (!released) {
                listener?.onMessage(JSONObject()
                    .put("type", "game-view-surface")
                    .put("available", true)
                    .toString())
            }
            val value = generation
            // The resize runs only if no other surface create or destroy happened before the
            // worker reached it.
            postToNative { if (value == generation) CocosNative.resize(width, height) }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            if (!released) {
                listener?.onMessage(JSONObject()
                    .put("type", "game-view-surface")
                    .put("available", false)
                    .toString())
            }
            surfaceValid = false
            generation += 1
            updateTimer()
            if (launched) {
                // invalidate is called synchronously so the engine stops using the surface before
                // surfaceDestroyed returns. The detach can then wait on the worker.
                CocosNative.invalidate()
                postToNative(CocosNative::detach)
            }
        }

        private fun acquireSurface() {
            // Both the tracked flag and the holder's actual surface must be valid before a handle
            // is acquired on the main thread.
            if (released || !launched || !surfaceValid || !surfaceView.holder.surface.isValid) return
            val value = generation
            val surface = surfaceView.holder.surface
            val handle = CocosNative.acquire(surface)
            if (handle == 0L) {
                reportError(SdkError(SdkError.Code.RUNTIME_START, "Cannot acquire Runtime Surface", isRetryable = true))
                return
            }
            Hub.worker.post {
                // The handle is dropped unless it was handed to the engine.
                var attached = false
                try {
                    // A release or surface change since acquisition leaves attached false, so
                    // finally drops the handle.
                    if (released || value != generation) {
                        return@post
                    }
                    // Set before attach is called, so the handle is not dropped even if attach
                    // throws or returns nonzero.
                    attached = true
                    check(CocosNative.attach(handle) == 0) { "Native engine initialization failed" }
                    // Reapplies the current pause state to the newly attached engine.
                    CocosNative.pause(paused)
                    Hub.mainHandler.post(::onAttached)
                } catch (error: Throwable) {
                    fail(error)
                } finally {
                    if (!attached) CocosNative.drop(handle)
                }
            }
        }

        private fun onAttached() {
            // Replays a launcherReady that Hub recorded before this runtime could send load, for
            // example one that arrived before the surface was attached.
            if (released || loadEpoch != 0L || Hub.readyEpoch <= 0L) return
            onLauncherReady(Hub.readyEpoch)
        }

        fun handleEvent(type: String, json: String) {
            // Oversized payloads, events after close and unparsable JSON are all ignored silently.
            if (closed || json.length > 65_536) return
            val event = try {
                JSONObject(json)
            } catch (_: Exception) {
                return
            }
            // optInt yields 0 when the field is missing, so events without protocolVersion 1 are
            // dropped.
            if (event.optInt("protocolVersion") != 1) return
            val runtimeEpoch = event.optLong("runtimeEpoch")
            // launcherReady is handled before the identity check because no load epoch exists yet
            // when it first arrives.
            if (type == "launcherReady") {
                onLauncherReady(runtimeEpoch)
                return
            }
            val epoch = loadEpoch
            // For example, after load is sent with epoch 3, an event carrying runtimeEpoch 2 is
            // dropped, and so is one whose seq differs from the launch context.
            if (epoch == 0L || runtimeEpoch != epoch ||
                event.optString("gameId") != context.getString("gameId") ||
                event.optString("sessionId") != context.getString("sessionId") ||
                event.optLong("seq") != context.getLong("seq")) {
                return
            }
            if (released) {
                // After release, only the game's "released" acknowledgement of the destroy message
                // matters; it moves on to the engine reset.
                if (type == "released") requestRelease()
                return
            }
            if (failed) return
            when (type) {
                "ready" -> if (!ready) {
                    ready = true
                    stopTimer()
                    listener?.onReady()
                }
                "event" -> event.optJSONObject("payload")?.let {
                    listener?.onMessage(it.toString())
                }
                "error" -> reportError(SdkError(
                    SdkError.Code.RUNTIME_START, "Dynamic game failed to start", isRetryable = true))
            }
        }

        override fun dispatchMessage(json: String) {
            HJGameSdk.requireMainThread()
            // Messages sent before load are dropped, not queued.
            if (released || !loadSent) return
            // The envelope fields overwrite any keys of the same name in the caller's JSON.
            val value = withEnvelope(JSONObject(json)).toString()
            postToNative { CocosNative.dispatch(value) }
        }

        override fun setPaused(paused: Boolean) {
            HJGameSdk.requireMainThread()
            if (released || this.paused == paused) return
            this.paused = paused
            updateTimer()
            // The engine-level pause needs only configuration. The game-level pause or resume
            // message also needs load to have been sent.
            if (launched) postToNative { CocosNative.pause(paused) }
            if (loadSent) {
                dispatchMessage(JSONObject().put("type", if (paused) "pause" else "resume").toString())
            }
        }

        override fun release() {
            HJGameSdk.requireMainThread()
            if (released || closed) return
            released = true
            stopTimer()
            // Invalidates queued resizes, touches and surface attaches.
            generation += 1
            surfaceView.holder.removeCallback(this)
            surfaceView.setOnTouchListener(null)
            activity = null
            // A runtime that never started has no native state, so it closes at once.
            if (!started) {
                finish()
                return
            }
            Hub.mainHandler.postDelayed(releaseTimeout, 10_000)
            // Once quarantined, no native calls are made during release.
            if (Hub.quarantined) {
                HJPlatformServices.detach()
                return
            }
            if (launched) CocosNative.invalidate()
            // A loaded, healthy game gets a destroy message, and the reset waits for its
            // "released" event. Otherwise the reset starts immediately.
            if (loadSent && !failed) {
                val destroy = JSONObject().put("type", "destroy").put("reason", "host-exit")
                val value = withEnvelope(destroy).toString()
                // Posted directly because postToNative refuses work once released is true.
                Hub.worker.post {
                    try {
                        CocosNative.beginRelease()
                        CocosNative.dispatch(value)
                    } catch (error: Throwable) {
                        fail(error)
                    }
                }
                return
            }
            requestRelease()
        }

        private fun onLauncherReady(epoch: Long) {
            if (released) {
                // After release, a launcherReady newer than both this load and Hub's record means
                // the engine is back at its launcher. For example, with loadEpoch 2 and
                // Hub.readyEpoch 2, epoch 3 completes the reset.
                if (releaseRequested && epoch > loadEpoch && epoch > Hub.readyEpoch) {
                    Hub.readyEpoch = epoch
                    Hub.worker.post(::completeReset)
                }
                return
            }
            // Equal epochs pass, which lets onAttached replay Hub.readyEpoch. Older ones and
            // values below 1 are rejected.
            if (loadSent || epoch < 1L || epoch < Hub.readyEpoch) return
            loadEpoch = epoch
            Hub.readyEpoch = epoch
            loadSent = true
            // The load envelope carries the whole launch context rather than the withEnvelope
            // fields.
            val envelope = JSONObject().put("type", "load").put("context", context).toString()
            postToNative {
                CocosNative.configure(context.toString())
                CocosNative.dispatch(envelope)
            }
        }

        private fun requestRelease() {
            if (releaseRequested) return
            releaseRequested = true
            Hub.worker.post {
                try {
                    // A true reset means the engine finishes asynchronously. The frame loop is
                    // re-posted once, after removing any pending copy, so the engine keeps running
                    // until the newer launcherReady arrives.
                    if (Hub.nativeReady && CocosNative.reset()) {
                        Hub.worker.removeCallbacks(frame)
                        Hub.worker.post(frame)
                    } else {
                        // Without a pending reset there is nothing to wait for, so the host is
                        // cleared and the runtime closes.
                        if (Hub.nativeReady) CocosNative.host(null)
                        Hub.mainHandler.post(::finish)
                    }
                } catch (error: Throwable) {
                    fail(error)
                }
            }
        }

        private fun completeReset() {
            try {
                CocosNative.resetComplete()
                CocosNative.host(null)
                Hub.mainHandler.post(::finish)
            } catch (error: Throwable) {
                fail(error)
            }
        }

        /**
         * May be called from any thread; the failure is always handled on the main thread.
         */
        private fun fail(error: Throwable) {
            Hub.mainHandler.post { onNativeFailure(error) }
        }

        private fun onNativeFailure(error: Throwable) {
            // Only the current runtime can quarantine Hub.
            if (Hub.current !== this) return
            Hub.quarantined = true
            reportError(SdkError(
                SdkError.Code.RUNTIME_START,
                "Native Runtime failed; restart is required",
                isRetryable = false,
                cause = error
            ))
        }

        private fun reportError(error: SdkError) {
            // The first error wins, and errors after release or close are ignored.
            if (released || closed || failed) return
            failed = true
            stopTimer()
            listener?.onError(error)
        }

        private fun finish() {
            // Idempotent: it runs once and never runs while quarantined.
            if (closed || Hub.quarantined) return
            closed = true
            activity = null
            Hub.mainHandler.removeCallbacks(releaseTimeout)
            Hub.mainHandler.removeCallbacks(readyTimeout)
            if (started) {
                HJPlatformServices.detach()
                Hub.worker.removeCallbacks(frame)
                if (Hub.current === this) Hub.current = null
            }
            // The listener is cleared before onClosed so no callback follows it.
            val current = listener
            listener = null
            current?.onClosed()
        }

        private fun handleTouch(event: MotionEvent): Boolean {
            // Touches are always consumed, even when ignored.
            if (!launched || released || paused) return true
            // Engine touch codes: 0 down, 1 move, 2 up, 3 cancel.
            val action = when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> 0
                MotionEvent.ACTION_MOVE -> 1
                // ACTION_UP, ACTION_POINTER_UP and any other action map to 2.
                MotionEvent.ACTION_CANCEL -> 3
                else -> 2
            }
            // Move and cancel report every pointer, while down and up report only the changed one.
            // A second finger down with actionIndex 1 posts a single touch with code 0.
            val indexes = if (event.actionMasked == MotionEvent.ACTION_MOVE ||
                event.actionMasked == MotionEvent.ACTION_CANCEL) {
                0 until event.pointerCount
            } else {
                event.actionIndex..event.actionIndex
            }
            // Pointer values are read here because the MotionEvent is recycled after dispatch. The
            // generation check drops touches meant for a replaced surface.
            val value = generation
            indexes.forEach { index ->
                val pointer = event.getPointerId(index)
                val x = event.getX(index)
                val y = event.getY(index)
                postToNative {
                    if (value == generation) {
                        CocosNative.touch(action, pointer, x, y)
                    }
                }
            }
            return true
        }

        private fun postToNative(action: () -> Unit) {
            // Checked at post time and again on the worker, so nothing runs after release or for a
            // runtime that is no longer current.
            if (released || !started) return
            Hub.worker.post {
                if (released || Hub.current !== this) return@post
                try {
                    action()
                } catch (error: Throwable) {
                    fail(error)
                }
            }
        }

        /**
         * Mutates and returns the given object.
         */
        private fun withEnvelope(value: JSONObject): JSONObject =
            value.put("protocolVersion", 1)
                .put("gameId", context.getString("gameId"))
                .put("sessionId", context.getString("sessionId"))
                .put("seq", context.getLong("seq"))

        // The ready timeout only counts down while the game can make progress.
        private fun updateTimer() {
            // Before launch the timer runs whatever the surface or pause state. After launch it
            // also needs a valid surface and no pause.
            if (released || failed || ready || (launched && (!surfaceValid || paused))) {
                stopTimer()
            } else if (!timerRunning) {
                timerRunning = true
                timerStart = SystemClock.uptimeMillis()
                Hub.mainHandler.postDelayed(readyTimeout, timeoutMillis)
            }
        }

        private fun stopTimer() {
            if (timerRunning) {
                // With 15000 ms left and 4000 elapsed, 11000 remains for the next start. An
                // overrun clamps to 0, so a restart fires immediately.
                timeoutMillis = (timeoutMillis - (SystemClock.uptimeMillis() - timerStart)).coerceAtLeast(0L)
            }
            timerRunning = false
            Hub.mainHandler.removeCallbacks(readyTimeout)
        }
    }
}
