/*
 * Hosts one game preview view inside a caller's container, ties it to an Android lifecycle and
 * forwards coordinator callbacks to the caller's listeners. open closes any active session,
 * releases the current GameManager game, builds a session and launches it; if launch throws, it
 * closes the session again. Building a session adds the view, registers the session as a lifecycle
 * observer and starts collecting account events. After close, every coordinator callback is
 * dropped, though state and error diagnostics are still logged, and the only listener call left is
 * the terminated call from close itself. Close stores the coordinator's retained cleanup in the
 * shared pendingDeferred, which the next coordinator receives as previousRelease and which
 * closeCurrent and awaitReady wait on.
 */
package com.bralefen.detail.manager.game.platformv2

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.detail.manager.game.BilliardsPreviewView
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.manager.game.data.accountEvents
import com.bralefen.user.UserUtilsLite
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GamePlatformHostViewSession private constructor(
    private val activity: Activity,
    private val owner: LifecycleOwner,
    container: ViewGroup,
    codes: GamePlatformCodeRemotePort,
    private val stateListener: (GamePlatformHostCoordinator.State) -> Unit,
    private val errorListener: (String) -> Unit,
    private val loadingListener: (GamePlatformLoadingState) -> Unit,
    private val terminatedListener: (reason: String?, errorReport: GamePlatformErrorReport?) -> Unit,
    private val errorReportListener: (GamePlatformErrorReport) -> Unit
) : DefaultLifecycleObserver {
    /**
     * Optional and assigned by the caller after open, so layout results that arrive before it is
     * set are dropped.
     */
    var resultListener: ((String) -> Unit)? = null

    /**
     * Set only by close and never reset; it makes close idempotent, makes launch throw, and
     * silences listener callbacks.
     */
    private var closed = false
    /**
     * Stays null until launch, so diagnostics logged before then carry only the state or reason
     * field.
     */
    private var launchParams: GamePlatformLaunchParams? = null
    private val previewView = BilliardsPreviewView(activity)
    /**
     * previousRelease reads pendingDeferred while the session is being constructed, so the new
     * coordinator is handed the cleanup left by the last closed session. currentUserId is a
     * lambda, so the id is read again on each call.
     */
    private val coordinator = GamePlatformHostCoordinator(
        ownerScope = owner.lifecycleScope,
        engine = GamePlatformSdkAdapter(activity, previewView),
        codes = codes,
        currentUserId = { currentUserId() },
        listener = object : GamePlatformHostCoordinator.Listener {
            override fun onStateChanged(state: GamePlatformHostCoordinator.State) {
                logMessage("GamePlatformV2", "state=${state.name}")
                // Diagnostics are logged before the closed check, so state changes that arrive
                // after close are still recorded.
                val fields = launchParams?.let { GamePlatformDiagnosticProjection.buildLaunchFields(it) }
                logDiagnostic("host_state", "changed", (fields ?: emptyMap()) + ("state" to state.name))
                if (closed) return
                stateListener(state)
            }

            override fun onGameViewLayoutChanged(resultJson: String) {
                if (closed) return
                resultListener?.invoke(resultJson)
            }

            override fun onError(code: String) {
                logMessage("GamePlatformV2", "failure=$code")
                val fields = launchParams?.let { GamePlatformDiagnosticProjection.buildLaunchFields(it) }
                logDiagnostic("host_error", "failed", (fields ?: emptyMap()) + ("reason" to code))
                if (closed) return
                errorListener(code)
            }

            override fun onLoadingState(state: GamePlatformLoadingState) {
                if (closed) return
                loadingListener(state)
            }

            override fun onFailed(reason: String?, errorReport: GamePlatformErrorReport?) {
                if (closed) return
                terminatedListener(reason, errorReport)
            }

            override fun onStopped(reason: String?) {
                // A stop reaches the caller as a failure with no error report.
                onFailed(reason, null)
            }

            override fun onErrorReport(errorReport: GamePlatformErrorReport) {
                if (closed) return
                errorReportListener(errorReport)
            }
        },
        previousRelease = pendingDeferred,
        awaitOtherEngineRelease = { GameManager.instance.awaitRelease() }
    )
    private var job: Job? = null

    init {
        // -1 is MATCH_PARENT for both width and height, so the preview fills the container.
        container.addView(previewView, ViewGroup.LayoutParams(-1, -1))
        owner.lifecycle.addObserver(this)
        // Runs in the owner's lifecycleScope, so it ends when the owner is destroyed; close
        // cancels it earlier.
        job = owner.lifecycleScope.launch {
            // true closes the host, false only re-checks the account
            accountEvents().collect { force ->
                if (force) close() else coordinator.checkAccount()
            }
        }
    }

    fun close() {
        checkMainThread()
        if (closed) return
        closed = true
        resultListener = null
        job?.cancel()
        job = null
        owner.lifecycle.removeObserver(this)
        // The nested finally blocks make each later step run even if an earlier one throws:
        // coordinator release first, then view unlock and removal, then clearing the slot and
        // notifying the caller.
        try {
            // The coordinator hands back its unfinished cleanup as a Deferred, which is kept in
            // the companion so the next session and closeCurrent can wait for it.
            coordinator.closeRetaining { deferred ->
                pendingDeferred = deferred
            }
        } finally {
            try {
                previewView.releaseLock()
                (previewView.parent as? ViewGroup)?.removeView(previewView)
            } finally {
                // Clears the slot only while it still points at this session, leaving any other
                // registered session in place.
                if (activeSession.get() === this) {
                    activeSession.clear()
                }
                // Called directly rather than through the coordinator listener, because closed is
                // already true and that path would drop the call.
                terminatedListener(null, null)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) = close()

    /**
     * Re-checks the account each time the owner resumes.
     */
    override fun onResume(owner: LifecycleOwner) = coordinator.checkAccount()

    fun launch(params: GamePlatformLaunchParams) {
        checkMainThread()
        check(!closed) { "Host is closed" }
        // Checked again here because launch is public and can be called without going through
        // open.
        GamePlatformCoreBootstrap.ensureLaunchable(params)
        launchParams = params
        coordinator.start(params)
    }

    companion object {
        /**
         * Weak, so the companion does not keep a session alive.
         */
        private var activeSession = WeakReference<GamePlatformHostViewSession>(null)
        /**
         * Holds the cleanup of the most recently closed session and is never cleared, so awaiting
         * a finished one returns at once.
         */
        private var pendingDeferred: Deferred<Unit>? = null

        /**
         * Closes any active session and then waits for its retained cleanup. With no active
         * session, it still waits on the last pending cleanup.
         */
        suspend fun closeCurrent() {
            checkMainThread()
            activeSession.get()?.close()
            pendingDeferred?.await()
        }

        /**
         * Suspends until the previous host's retained cleanup finishes; an active session stays open.
         */
        suspend fun awaitReady() {
            checkMainThread()
            pendingDeferred?.await()
        }

        fun open(
            activity: Activity,
            owner: LifecycleOwner,
            container: ViewGroup,
            params: GamePlatformLaunchParams,
            codes: GamePlatformCodeRemotePort,
            onState: (GamePlatformHostCoordinator.State) -> Unit,
            onError: (String) -> Unit,
            onLoadingState: (GamePlatformLoadingState) -> Unit,
            onTerminated: (reason: String?, errorReport: GamePlatformErrorReport?) -> Unit,
            onErrorReport: (GamePlatformErrorReport) -> Unit
        ): GamePlatformHostViewSession {
            checkMainThread()
            // All checks run before the existing session is closed, so a rejected open leaves that
            // session running.
            check(GamePlatformRuntimeSupport.isArm64Supported()) { "Unsupported Android runtime" }
            GamePlatformCoreBootstrap.ensureLaunchable(params)
            check(!activity.isDestroyed && owner.lifecycle.currentState != Lifecycle.State.DESTROYED)
            activeSession.get()?.close()
            GameManager.instance.releaseCurrentGame()
            val session = GamePlatformHostViewSession(
                activity = activity,
                owner = owner,
                container = container,
                codes = codes,
                stateListener = onState,
                errorListener = onError,
                loadingListener = onLoadingState,
                terminatedListener = onTerminated,
                errorReportListener = onErrorReport
            )
            // Registered before launch, so the close on a failed launch clears the slot again.
            activeSession = WeakReference(session)
            // LinkageError is caught alongside Exception so that class or library load failures
            // also close the session; other Errors propagate without closing it.
            try {
                session.launch(params)
            } catch (t: Exception) {
                session.close()
                throw t
            } catch (t: LinkageError) {
                session.close()
                throw t
            }
            return session
        }

        private fun currentUserId(): String = UserUtilsLite.getUserId().orEmpty()

        private fun checkMainThread() {
            check(Looper.myLooper() == Looper.getMainLooper()) {
                "Game host requires the main thread"
            }
        }
    }
}
