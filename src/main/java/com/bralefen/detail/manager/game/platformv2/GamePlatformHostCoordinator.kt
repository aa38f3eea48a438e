/*
 * Runs one game launch at a time against an engine and a remote code source, and reports progress
 * through a Listener. start waits for any earlier engine release, fetches a code, loads the game
 * and opens an SDK session whose callbacks are filtered by a generation counter, so events from a
 * launch that was stopped, failed or replaced are dropped. tearDown, called by start, stop and
 * fail, bumps that counter, cancels the jobs and retires the current session. A retired session's
 * engine is shut down only once it is also started and finished, and that completion is exposed as
 * a release barrier that the next launch, or a successor host through takeReleaseBarrier, waits
 * on.
 */
package com.bralefen.detail.manager.game.platformv2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * previousRelease seeds the release barrier, so a host built to replace another waits for that
 * one's engine to be let go before its first load; awaitOtherEngineRelease is awaited on every
 * start as well.
 */
class GamePlatformHostCoordinator(
    ownerScope: CoroutineScope,
    private val engine: GamePlatformEnginePort,
    private val codes: GamePlatformCodeRemotePort,
    private val currentUserId: () -> String,
    private val listener: Listener,
    previousRelease: Deferred<Unit>?,
    private val awaitOtherEngineRelease: suspend () -> Unit
) {
    enum class State { CLOSED, LOADING, CONNECTED, RECONNECTING, NEEDS_AUTHENTICATION }

    interface Listener {
        fun onErrorReport(report: GamePlatformErrorReport)
        fun onLoadingState(state: GamePlatformLoadingState)
        fun onStopped(reason: String?)
        fun onStateChanged(state: State)
        fun onFailed(reason: String?, report: GamePlatformErrorReport?)
        fun onError(code: String)
        fun onGameViewLayoutChanged(resultJson: String)
    }

    /**
     * A supervisor child of the owner's job: cancelling this scope in close leaves the owner
     * running, while cancelling the owner still cancels the start and retry jobs.
     */
    private val scope = CoroutineScope(ownerScope.coroutineContext + SupervisorJob(ownerScope.coroutineContext[Job]))
    /**
     * Bumped by every tearDown; each launch captures it, and isCurrent drops callbacks whose
     * captured value no longer matches.
     */
    private var generation = 0L
    private var launchParams: GamePlatformLaunchParams? = null
    private var session: LoadedSession? = null
    private var startJob: Job? = null
    private var retryJob: Job? = null
    // Completes once the previously used engine session has been released.
    private var releaseBarrier: Deferred<Unit>? = previousRelease
    /**
     * Set when the SDK reports ready; if that happens before startSession has returned, the
     * session is not yet stored, so start retries authentication itself afterwards.
     */
    private var sdkReady = false
    /**
     * Once true the host cannot start again and every isCurrent check fails.
     */
    private var closed = false

    fun start(params: GamePlatformLaunchParams) {
        check(!closed) { "Host is closed" }
        // Ends any previous launch without emitting CLOSED, so listeners see LOADING directly; it
        // also bumps generation before it is captured below.
        tearDown(emitClosed = false)
        if (currentUserId() != params.userId) return fail("ACCOUNT_CHANGED")
        launchParams = params
        val current = generation
        listener.onStateChanged(State.LOADING)
        startJob = scope.launch {
            // Tells the timeout handler which phase expired: a previous release still pending
            // after 8 s gives SDK_RELEASE_TIMEOUT, while a code fetch or load that pushes the
            // total past 30 s gives START_TIMEOUT.
            var awaitingEngineRelease = true
            try {
                withTimeout(30_000) {
                    val previousRelease = releaseBarrier
                    withTimeout(8_000) {
                        // A barrier failed by this class carries ReleaseFailure, so await throws
                        // it and the launch fails with SDK_RELEASE_FAILED.
                        previousRelease?.await()
                        // Cancellation is rethrown as is so the 8 s timeout keeps its meaning; any
                        // other runtime failure of the external wait becomes ReleaseFailure.
                        try {
                            awaitOtherEngineRelease()
                        } catch (cause: CancellationException) {
                            throw cause
                        } catch (e: RuntimeException) {
                            throw ReleaseFailure()
                        }
                    }
                    awaitingEngineRelease = false
                    if (!isCurrent(current, params)) return@withTimeout
                    // Drop the barrier only if it is still the one just awaited, so a barrier set
                    // by a later release is kept.
                    if (releaseBarrier === previousRelease) releaseBarrier = null
                    val code = codes.fetchCode(params)
                    // Re-checked after each step because stop, fail or an account switch may have
                    // happened meanwhile.
                    if (!isCurrent(current, params)) return@withTimeout
                    engine.loadGame(params, code)
                    if (!isCurrent(current, params)) return@withTimeout
                    // The session is stored before startSession runs, so a tearDown during that
                    // call can retire it; its release then waits for the finally block below.
                    val loadedSession = LoadedSession(code.appKey)
                    session = loadedSession
                    try {
                        loadedSession.session = engine.startSession(
                            params,
                            code,
                            object : GamePlatformEnginePort.Listener {
                                override fun onStatusCode(code: Int) = onFailed(code, null)
                                override fun onError(code: Int) {
                                    // 2104 on a retired session is reported as a release timeout, once.
                                    if (loadedSession.retired && code == 2104) {
                                        // Surfaced only while no launch is active or the host is
                                        // closed; the flag below is set either way.
                                        if (!loadedSession.releaseTimedOut && (launchParams == null || closed)) {
                                            listener.onError("SDK_RELEASE_TIMEOUT")
                                        }
                                        loadedSession.releaseTimedOut = true
                                        return
                                    }
                                    // Other codes are forwarded only while this launch is current
                                    // and, unlike onFailed, do not end the launch.
                                    if (isCurrent(current, params)) listener.onError("SDK_ERROR_$code")
                                }
                                override fun onFailed(code: Int, report: GamePlatformErrorReport?) {
                                    if (isCurrent(current, params)) fail("SDK_ERROR_$code", report)
                                }
                                override fun onErrorReport(report: GamePlatformErrorReport) {
                                    if (isCurrent(current, params)) listener.onErrorReport(report)
                                }
                                override fun onReady() {
                                    if (!isCurrent(current, params)) return
                                    // If the session is not stored yet, retryAuthentication
                                    // returns early, and this flag makes start call it after
                                    // startSession.
                                    sdkReady = true
                                    retryAuthentication()
                                }
                                override fun onStarted() {
                                    if (isCurrent(current, params)) {
                                        loadedSession.connected = true
                                        listener.onStateChanged(State.CONNECTED)
                                    }
                                }
                                override fun onFinished() {
                                    // Marked finished regardless of currency, since a retired
                                    // session needs it before completeSession will shut the engine
                                    // down; for the live session, stop retires it first so the
                                    // call below can complete it.
                                    loadedSession.loaded = true
                                    if (session === loadedSession && isCurrent(current, params)) stop()
                                    completeSession(loadedSession)
                                }
                                override fun onStateChanged(state: String) {
                                    if (!isCurrent(current, params)) return
                                    // A "connected" event before onStarted is ignored, as are
                                    // unknown states.
                                    when (state) {
                                        "connected" -> if (loadedSession.connected) listener.onStateChanged(State.CONNECTED)
                                        "reconnecting" -> listener.onStateChanged(State.RECONNECTING)
                                        "needs_auth" -> listener.onStateChanged(State.NEEDS_AUTHENTICATION)
                                        "failed" -> fail("SDK_SESSION_FAILED")
                                    }
                                }
                                override fun onGameViewLayoutChanged(resultJson: String) {
                                    if (session === loadedSession && isCurrent(current, params)) {
                                        listener.onGameViewLayoutChanged(resultJson)
                                    }
                                }
                                override fun onLoadingState(state: GamePlatformLoadingState) {
                                    if (isCurrent(current, params)) listener.onLoadingState(state)
                                }
                            }
                        )
                    } finally {
                        // Marked started even if startSession threw, so a session retired
                        // meanwhile can still be released; releaseSession returns early until this
                        // flag is set.
                        loadedSession.started = true
                        if (loadedSession.retired) releaseSession(loadedSession)
                    }
                    // releaseSession is guarded by the session's flags, so when tearDown already
                    // retired this session the call only rechecks completion.
                    if (!isCurrent(current, params)) {
                        releaseSession(loadedSession)
                        return@withTimeout
                    }
                    // Catches an onReady that arrived while startSession was still running.
                    if (sdkReady) retryAuthentication()
                }
            } catch (e: TimeoutCancellationException) {
                if (isCurrent(current, params)) fail(if (awaitingEngineRelease) "SDK_RELEASE_TIMEOUT" else "START_TIMEOUT")
            } catch (cause: GamePlatformSdkFailure) {
                if (isCurrent(current, params)) fail("SDK_${cause.operation}_${cause.code}")
            } catch (e: ReleaseFailure) {
                if (isCurrent(current, params)) fail("SDK_RELEASE_FAILED")
            } catch (cause: CancellationException) {
                throw cause
            } catch (e: Exception) {
                if (isCurrent(current, params)) fail("GAME_START_FAILED")
            } catch (e: LinkageError) {
                // LinkageError is an Error, not an Exception, so it needs its own clause.
                if (isCurrent(current, params)) fail("SDK_NOT_AVAILABLE")
            }
        }
    }

    /**
     * Fetches a fresh code and applies it to the live SDK session; it does nothing until both the
     * LoadedSession and its SDK session exist, and at most one retry job runs at a time.
     */
    fun retryAuthentication() {
        val currentSession = session ?: return
        val sdkSession = currentSession.session ?: return
        val params = launchParams ?: return
        val current = generation
        if (!isCurrent(current, params) || retryJob?.isActive == true) return
        // Cleared so a later onReady triggers another retry.
        sdkReady = false
        listener.onStateChanged(State.NEEDS_AUTHENTICATION)
        retryJob = scope.launch {
            try {
                val code = withTimeout(30_000) { codes.fetchCode(params) }
                // The result is dropped if the launch or session changed during the fetch.
                if (isCurrent(current, params) && session === currentSession) {
                    // A code for a different app key is not applied to this session; the whole
                    // launch fails instead.
                    if (code.appKey != currentSession.appKey) {
                        fail("APP_REGISTRATION_CHANGED")
                        return@launch
                    }
                    sdkSession.applyCode(code)
                }
            } catch (e: TimeoutCancellationException) {
                // Fetch problems are reported but leave the session open.
                if (isCurrent(current, params)) listener.onError("CODE_TIMEOUT")
            } catch (cause: CancellationException) {
                throw cause
            } catch (e: Exception) {
                if (isCurrent(current, params)) listener.onError("CODE_UNAVAILABLE")
            }
        }
    }

    /**
     * Emits CLOSED and then onStopped; also called from onFinished when the live session ends.
     */
    fun stop() {
        tearDown(emitClosed = true)
        listener.onStopped(null)
    }

    /**
     * Rechecks the signed-in user without waiting for the next callback; does nothing when no
     * launch is active.
     */
    fun checkAccount() {
        val userId = launchParams?.userId ?: return
        if (userId != currentUserId()) fail("ACCOUNT_CHANGED")
    }

    /**
     * Hands out the pending release, or an already completed one, so a successor host can wait for
     * this host's engine release; only valid after a stop.
     */
    fun takeReleaseBarrier(): Deferred<Unit> {
        check(launchParams == null && session == null) {
            "Stop the host before transferring its release barrier"
        }
        return releaseBarrier ?: CompletableDeferred(Unit)
    }

    /**
     * closed is set before stop, so a listener calling start during the stop gets an exception
     * instead of a new launch.
     */
    fun close() {
        if (closed) return
        closed = true
        stop()
        scope.cancel()
    }

    /**
     * The retainer receives its deferred before close runs, so it has something to wait on even if
     * close throws; the deferred then mirrors this host's release barrier, with any failure mapped
     * to ReleaseFailure, and fails outright if the barrier cannot be taken.
     */
    fun closeRetaining(retain: (Deferred<Unit>) -> Unit) {
        val externalRelease = CompletableDeferred<Unit>()
        retain(externalRelease)
        try {
            close()
        } finally {
            try {
                takeReleaseBarrier().invokeOnCompletion { cause ->
                    if (cause == null) externalRelease.complete(Unit)
                    else externalRelease.completeExceptionally(ReleaseFailure())
                }
            } catch (e: RuntimeException) {
                externalRelease.completeExceptionally(ReleaseFailure())
            }
        }
    }

    /**
     * Tears down first so the generation bump silences this launch's callbacks before listeners
     * hear onFailed and then onError with the same code.
     */
    private fun fail(code: String, report: GamePlatformErrorReport? = null) {
        tearDown(emitClosed = true)
        listener.onFailed(code, report)
        listener.onError(code)
    }

    private fun tearDown(emitClosed: Boolean) {
        // Invalidates every callback and job of the ending launch before anything else is touched.
        generation += 1
        startJob?.cancel()
        startJob = null
        retryJob?.cancel()
        retryJob = null
        sdkReady = false
        launchParams = null
        val oldSession = session
        session = null
        if (oldSession != null) {
            releaseSession(oldSession)
        } else if (releaseBarrier == null) {
            try {
                engine.shutdown()
            } catch (e: RuntimeException) {
                // A failed barrier makes the next start fail with SDK_RELEASE_FAILED instead of
                // loading onto an engine whose shutdown threw.
                releaseBarrier = CompletableDeferred<Unit>().also {
                    it.completeExceptionally(ReleaseFailure())
                }
                listener.onError("SDK_RELEASE_FAILED")
            }
        }
        if (emitClosed) listener.onStateChanged(State.CLOSED)
    }

    /**
     * The first call publishes the session's releaseSignal as the barrier; destroy waits until the
     * session has started, and completeSession finishes once all conditions hold.
     */
    private fun releaseSession(oldSession: LoadedSession) {
        if (!oldSession.retired) {
            oldSession.retired = true
            releaseBarrier = oldSession.releaseSignal
        }
        // An unstarted session is released later from start's finally block.
        if (!oldSession.started) return
        // destroy runs at most once per session. Without an SDK session no onFinished will arrive,
        // so the session counts as finished and completeSession shuts the engine down.
        if (!oldSession.destroying) {
            oldSession.destroying = true
            try {
                val sdkSession = oldSession.session
                if (sdkSession != null) sdkSession.destroy() else oldSession.loaded = true
            } catch (e: RuntimeException) {
                reportReleaseFailure(oldSession)
            }
        }
        completeSession(oldSession)
    }

    /**
     * Fails the session's release signal at most once, leaving an already completed signal
     * untouched.
     */
    private fun reportReleaseFailure(oldSession: LoadedSession) {
        // Only reported here while no launch is active; an active launch reports its own failure.
        val canReport = launchParams == null || closed
        if (oldSession.releaseSignal.isCompleted) return
        oldSession.releaseSignal.completeExceptionally(ReleaseFailure())
        if (canReport) listener.onError("SDK_RELEASE_FAILED")
    }

    /**
     * Shuts the engine down once per session, only after it is retired, started and finished;
     * otherwise it returns and the next releaseSession or onFinished call tries again.
     */
    private fun completeSession(oldSession: LoadedSession) {
        if (!oldSession.retired || !oldSession.started || !oldSession.loaded || oldSession.completed) return
        oldSession.completed = true
        try {
            engine.shutdown()
            oldSession.releaseSignal.complete(Unit)
        } catch (e: RuntimeException) {
            reportReleaseFailure(oldSession)
        }
    }

    // Whether the launch is still the active one; an account switch fails it.
    private fun isCurrent(current: Long, params: GamePlatformLaunchParams): Boolean {
        // params is compared by equality, so only a launch with matching parameters and generation
        // counts.
        if (closed || current != generation || launchParams != params) return false
        // Has a side effect: a user change fails the launch here, so callers only need to return
        // on false.
        if (currentUserId() != params.userId) {
            fail("ACCOUNT_CHANGED")
            return false
        }
        return true
    }

    /**
     * Marks release problems; the start job maps it to SDK_RELEASE_FAILED.
     */
    private class ReleaseFailure : IllegalStateException()

    /**
     * Lifecycle of one loaded game: started once startSession returns or throws, retired by
     * releaseSession, destroying once destroy has been tried, loaded when the SDK finishes or
     * there is no SDK session, completed once engine shutdown has been attempted.
     */
    private class LoadedSession(val appKey: String) {
        var session: GamePlatformEnginePort.Session? = null
        var started = false
        var retired = false
        var destroying = false
        var loaded = false
        var releaseTimedOut = false
        var completed = false
        var connected = false
        /**
         * Completes after the engine shutdown that follows this session, or fails with
         * ReleaseFailure; it becomes the release barrier on retirement.
         */
        val releaseSignal = CompletableDeferred<Unit>()
    }

    private val unavailableResultJson = """{"status":"rejected","reason":"host_session_unavailable"}"""
}
