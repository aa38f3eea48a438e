/*
 * Binds one live room's game session to an Android activity. Each coordinator owns a
 * GamePlatformRoomSession and feeds it account changes, room snapshots, visibility and page
 * commands. When the session starts a runtime, openRuntime opens a GamePlatformHostViewSession in
 * the attached container and turns its callbacks into ViewState values. Static WeakHashMaps in the
 * companion track coordinators per activity, coordinators and page bridges per WebView, and the
 * single foreground coordinator, so pages can find their room. Every entry point must run on the
 * main thread, and dispose ends the session, subscriptions and registrations once.
 */
package com.bralefen.detail.manager.game.platformv2

import android.app.Activity
import android.os.Build
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bralefen.detail.manager.game.data.observeAccount
import com.bralefen.detail.manager.game.platformv2.data.remote.LiveGamePlatformCodeRemoteDataSource
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.user.UserUtilsLite
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * A coordinator is identified by publicRoomId plus liveId within its activity, and it observes
 * owner's lifecycle from construction until dispose.
 */
class GamePlatformRoomCoordinator(
    private val activity: Activity,
    private val publicRoomId: String,
    private val liveId: String,
    private val owner: LifecycleOwner,
) : DefaultLifecycleObserver {
    /**
     * Release hook kept as a weak key in containerBindings, and clearContainers invokes it.
     */
    fun interface ContainerBinding {
        fun release()
    }

    /**
     * currentUserId is passed as a function reference, so the session reads the user id anew on
     * each check. Runtime starts are delegated to openRuntime, whose handle closes the host view
     * session.
     */
    private val session = GamePlatformRoomSession(
        publicRoomId = publicRoomId,
        currentUserId = ::currentUserId,
        runtime = object : GamePlatformRoomSession.Runtime {
            override fun start(
                identity: GamePlatformBusinessIdentity,
                emit: (GamePlatformRoomSession.ViewState) -> Unit,
            ): GamePlatformRoomSession.Runtime.Handle =
                openRuntime(identity, emit)
        },
    )
    /**
     * Closed in dispose. Each callback stores the flag and makes the session recheck the account.
     */
    private val accountSubscription: AutoCloseable = observeAccount(::applyConnection)

    /**
     * container and token are set together by attach and cleared by detach or dispose.
     */
    private var container: ViewGroup? = null
    /**
     * Compared by identity, so only the caller that attached can detach.
     */
    private var token: Any? = null
    /**
     * True while this is the resumed foreground coordinator, and cleared when another coordinator
     * resumes.
     */
    private var attached = false
    /**
     * Set once by dispose, and it blocks later attach, onResume and WebView registration.
     */
    private var closed = false
    private var sdkReady = false
    private var webViewRef: WeakReference<WebView?> = WeakReference(null)
    /**
     * "instanceId:phase" of the last logged snapshot, or null after a cleared one. It only limits
     * logging.
     */
    private var lastSnapshotKey: String? = null

    init {
        checkMainThread()
        // getOrPut creates the list for the first coordinator of an activity, and mapNotNull drops
        // references already collected. existing is a new list, so dispose changing the map does
        // not disturb the loop.
        val existing = coordinatorsByActivity.getOrPut(activity) { mutableListOf() }
            .mapNotNull { it.get() }
            .filter { it.publicRoomId == publicRoomId && it.liveId == liveId }
        // Disposing may remove the activity's list from the map when it empties, which is why the
        // next line calls getOrPut again instead of reusing the earlier list.
        existing.forEach(GamePlatformRoomCoordinator::dispose)
        coordinatorsByActivity.getOrPut(activity) { mutableListOf() }
            .add(WeakReference(this))
        owner.lifecycle.addObserver(this)
    }

    /**
     * Called once per session start. All mutable locals below are captured by the callbacks, so
     * each runtime starts from fresh state.
     */
    private fun openRuntime(
        identity: GamePlatformBusinessIdentity,
        emit: (GamePlatformRoomSession.ViewState) -> Unit,
    ): GamePlatformRoomSession.Runtime.Handle {
        // Shared by every log line of this runtime.
        val diagnosticFields = mapOf(
            "roomId" to publicRoomId,
            "liveId" to liveId,
            "instanceId" to identity.instanceId,
            "appId" to identity.appId,
            "mgId" to identity.mgId,
            "gameRoomId" to identity.gameRoomId,
            "environment" to identity.environment.wireValue,
            "generation" to identity.generation.toString(),
        )
        logDiagnostic("room_open", "started", diagnosticFields)
        val coreConfiguration = GamePlatformCoreBootstrap.configuration
        // If the bootstrap is missing, or configured for a different environment than the identity
        // asks for, the session fails at once with a no-op handle, before any container is needed.
        if (coreConfiguration == null || coreConfiguration.environment != identity.environment) {
            emit(
                GamePlatformRoomSession.ViewState(
                    state = "failed",
                    reason = "CORE_CONFIGURATION_UNAVAILABLE",
                ),
            )
            return GamePlatformRoomSession.Runtime.Handle { }
        }
        // Throws if no container is attached when a runtime starts with a usable configuration.
        val attachedContainer = requireNotNull(container)
        val launchParams = GamePlatformLaunchParams(
            appId = identity.appId,
            environment = identity.environment,
            userId = identity.userId,
            roomId = identity.gameRoomId,
            mgId = identity.mgId.toLong(),
        )
        // The code source receives a reference to read the session's current identity at fetch
        // time, not only the one at start.
        val codeSource = LiveGamePlatformCodeRemoteDataSource(identity, session::currentBusinessIdentity)
        var isFirstLoading = true
        var wasReady = false
        // Last loading state, kept so a retryable error can flag it without losing its stage and
        // progress.
        var current = GamePlatformRoomSession.ViewState(state = "loading", stage = "checking")
        val port = object : GamePlatformCodeRemotePort {
            override suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode {
                // Only the first fetch of this runtime emits the authorizing stage, and later
                // fetches stay silent.
                if (isFirstLoading) {
                    isFirstLoading = false
                    emit(GamePlatformRoomSession.ViewState(state = "loading", stage = "authorizing"))
                }
                // Elapsed nanoseconds divided by 1_000_000 give milliseconds: 250_000_000 ns logs
                // "250".
                val started = System.nanoTime()
                logDiagnostic("get_code", "started", diagnosticFields)
                return try {
                    codeSource.fetchCode(params).also {
                        logDiagnostic(
                            "get_code",
                            "ok",
                            diagnosticFields + ("duration_ms" to ((System.nanoTime() - started) / 1_000_000).toString()),
                        )
                    }
                } catch (cause: CancellationException) {
                    // java.util.concurrent.CancellationException is itself an Exception, so it
                    // must be caught before the general branch to be logged as cancelled. It is
                    // rethrown so cancellation propagates.
                    logDiagnostic("get_code", "cancelled", diagnosticFields)
                    throw cause
                } catch (cause: Exception) {
                    // Any other failure is logged with a fixed reason and rethrown to the host
                    // session.
                    logDiagnostic(
                        "get_code",
                        "failed",
                        diagnosticFields + ("reason" to "credential_unavailable"),
                    )
                    throw cause
                }
            }
        }
        // onTerminated maps a null code to "closed" and any code to "failed" with that code as
        // reason and the report attached. onError and onErrorReport are ignored.
        val hostSession = GamePlatformHostViewSession.open(
            activity = activity,
            owner = owner,
            container = attachedContainer,
            params = launchParams,
            codes = port,
            onState = { state ->
                when (state) {
                    GamePlatformHostCoordinator.State.CONNECTED -> {
                        // Remembered so later reconnects are shown as synchronizing.
                        wasReady = true
                        emit(
                            GamePlatformRoomSession.ViewState(
                                state = "connected",
                                stage = "connected",
                            ),
                        )
                    }
                    // Before the first CONNECTED these states emit nothing, so the loading stages
                    // stay on screen.
                    GamePlatformHostCoordinator.State.RECONNECTING,
                    GamePlatformHostCoordinator.State.NEEDS_AUTHENTICATION,
                    -> if (wasReady) {
                        emit(
                            GamePlatformRoomSession.ViewState(
                                state = "loading",
                                stage = "synchronizing",
                            ),
                        )
                    }
                    else -> Unit
                }
            },
            onError = { },
            onLoadingState = { loading ->
                when (loading.stage) {
                    "terminal_error" -> {
                        // Only unknown error codes emit a failure from this branch. Known codes
                        // emit no state here.
                        if (!loading.errorReport.isKnownErrorCode()) {
                            emit(
                                GamePlatformRoomSession.ViewState(
                                    state = "failed",
                                    reason = "CORE_CONTENT_FAILED",
                                ),
                            )
                        }
                    }
                    "retryable_error" -> {
                        // Keeps the current stage and progress and only adds the retryable flag.
                        current = current.copy(retryable = true)
                        emit(current)
                    }
                    else -> {
                        // A fraction of bytes, for example 512 of 2048 gives 0.25. It is null for
                        // other stages or a zero total, which also avoids dividing by zero.
                        val progress = if (loading.stage == "downloading" && loading.totalBytes > 0L) {
                            loading.completedBytes.toDouble() / loading.totalBytes
                        } else {
                            null
                        }
                        current = GamePlatformRoomSession.ViewState(
                            state = "loading",
                            stage = if (loading.stage == "ready") {
                                "synchronizing"
                            } else {
                                // "ready" is shown as synchronizing, because only the CONNECTED
                                // host state emits "connected".
                                loading.stage
                            },
                            progress = progress,
                        )
                        emit(current)
                    }
                }
            },
            onTerminated = { code, report ->
                emit(
                    GamePlatformRoomSession.ViewState(
                        state = if (code == null) "closed" else "failed",
                        reason = code,
                        errorReport = report,
                    ),
                )
            },
            onErrorReport = { },
        )
        // The session decides when to close the host view session through this handle.
        return GamePlatformRoomSession.Runtime.Handle { hostSession.close() }
    }

    // observeAccount hands true on a sign-out (UserBean type 2) and false on a sign-in, so the
    // flag set by applyConnection marks a signed-out user, who has no user id.
    private fun currentUserId(): String =
        if (sdkReady) "" else UserUtilsLite.getUserId().orEmpty()

    /**
     * The flag is stored before the recheck so the session sees the new currentUserId value.
     */
    private fun applyConnection(connected: Boolean) {
        sdkReady = connected
        session.checkAccount()
    }

    /**
     * If the same token and container attach again, only visibility is recomputed. Otherwise the
     * session is hidden first, so it is never visible while the container changes.
     */
    fun attach(token: Any, container: ViewGroup) {
        checkMainThread()
        if (closed) return
        if (this.token === token && this.container === container) {
            syncVisibility()
            return
        }
        session.setVisible(false)
        this.token = token
        this.container = container
        syncVisibility()
    }

    /**
     * A detach with a stale token is ignored, so it cannot clear a newer attach. The attached flag
     * is left as it is.
     */
    fun detach(token: Any) {
        checkMainThread()
        if (this.token !== token) return
        session.setVisible(false)
        this.token = null
        container = null
    }

    /**
     * Every action except "query" is logged before the command goes to the session.
     */
    internal fun handleCommand(page: Any, command: GamePlatformRoomCommand, reply: (GamePlatformRoomSession.ViewState) -> Unit) {
        checkMainThread()
        if (command.action != "query") {
            logDiagnostic(
                stage = "h5_command",
                outcome = "received",
                fields = mapOf(
                    "roomId" to publicRoomId,
                    "instanceId" to command.identity.instanceId,
                    "action" to command.action,
                ),
            )
        }
        session.handleCommand(page, command, reply)
    }

    fun onPageClosed(page: Any) {
        checkMainThread()
        session.unsubscribePage(page)
    }

    /**
     * A null or unparsed snapshot is logged as "cleared". Logging happens only when instance or
     * phase changes, so a new version with the same key is forwarded silently.
     */
    fun applySnapshot(version: Long, data: JSONObject?) {
        checkMainThread()
        val parsed = GamePlatformRoomSnapshot.fromJson(publicRoomId, data?.toString())
        val key = parsed?.let { "${it.identity.instanceId}:${it.phase}" }
        if (key != lastSnapshotKey) {
            lastSnapshotKey = key
            logDiagnostic(
                stage = "room_sync",
                outcome = if (parsed == null) "cleared" else "received",
                fields = mapOf(
                    "roomId" to publicRoomId,
                    "liveId" to liveId,
                    "instanceId" to (parsed?.identity?.instanceId.orEmpty()),
                    "version" to version.toString(),
                    "state" to (parsed?.phase.orEmpty()),
                ),
            )
        }
        session.updateSnapshot(version, parsed)
    }

    /**
     * Passing the same WebView does nothing. The old WebView is unregistered only if it still maps
     * to this coordinator. detachCoordinator is called on the bridges of both the old and the new
     * WebView.
     */
    fun setWebView(next: WebView?) {
        checkMainThread()
        if (webViewRef.get() === next) return
        webViewRef.get()?.let { previous ->
            if (coordinatorByWebView[previous]?.get() === this) {
                coordinatorByWebView.remove(previous)
                bridgeByWebView[previous]?.get()?.detachCoordinator()
            }
        }
        webViewRef = WeakReference(next)
        if (next != null && !closed) {
            coordinatorByWebView[next] = WeakReference(this)
            bridgeByWebView[next]?.get()?.detachCoordinator()
        }
    }

    /**
     * Makes this the foreground coordinator. The previous one loses attached and is hidden before
     * this one rechecks the account and updates its visibility.
     */
    override fun onResume(owner: LifecycleOwner) {
        checkMainThread()
        if (closed) return
        val previous = foreground.get()
        if (previous !== this) {
            previous?.attached = false
            previous?.syncVisibility()
        }
        foreground = WeakReference(this)
        attached = true
        session.checkAccount()
        syncVisibility()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        dispose()
    }

    /**
     * closed makes repeated calls return early. The session leaves first, then the WebView,
     * account, lifecycle and foreground registrations are dropped.
     */
    fun dispose() {
        checkMainThread()
        if (closed) return
        closed = true
        session.leave()
        setWebView(null)
        accountSubscription.close()
        owner.lifecycle.removeObserver(this)
        container = null
        token = null
        if (foreground.get() === this) foreground.clear()
        // Also prunes references to coordinators already collected.
        coordinatorsByActivity[activity]?.removeAll { it.get() == null || it.get() === this }
        if (coordinatorsByActivity[activity]?.isEmpty() == true) {
            coordinatorsByActivity.remove(activity)
        }
    }

    private fun syncVisibility() {
        // Visible only when not closed, resumed as foreground, and the container is in a window at
        // the time of the call.
        session.setVisible(!closed && attached && container?.isAttachedToWindow == true)
    }

    companion object {
        /**
         * All companion state is touched only on the main thread. Weak keys drop an entry once its
         * Activity or WebView is collected.
         */
        private val coordinatorsByActivity = WeakHashMap<Activity, MutableList<WeakReference<GamePlatformRoomCoordinator>>>()
        private val coordinatorByWebView = WeakHashMap<WebView, WeakReference<GamePlatformRoomCoordinator>>()
        private val bridgeByWebView = WeakHashMap<WebView, WeakReference<GamePlatformPageBridge>>()
        private val containerBindings = WeakHashMap<ContainerBinding, Unit>()
        /**
         * At most one coordinator is marked attached at a time.
         */
        private var foreground = WeakReference<GamePlatformRoomCoordinator?>(null)

        private fun checkMainThread() {
            // Throws IllegalStateException off the main thread.
            check(Looper.myLooper() == Looper.getMainLooper()) {
                "Native room owner requires main"
            }
        }

        @JvmStatic
        fun personalInfo(): String? {
            // Returns null when the runtime is unsupported or the core is not configured.
            if (!GamePlatformRuntimeSupport.isArm64Supported()) return null
            if (GamePlatformCoreBootstrap.configuration == null) return null
            return GamePlatformPersonalClient.buildInfoJson(
                api = Build.VERSION.SDK_INT,
                process64Bit = GamePlatformRuntimeSupport.processIs64Bit(),
                abis = Build.SUPPORTED_ABIS.toList(),
                sdkVersion = HJGameSdk.sdkVersion(),
            )
        }

        /**
         * Always returns JSON. An unsupported runtime gets reason UNSUPPORTED_RUNTIME and an empty
         * sdkVersion. Otherwise "supported" follows the configuration, with the bootstrap state as
         * reason when it is missing.
         */
        fun platformInfoJson(): String {
            if (!GamePlatformRuntimeSupport.isArm64Supported()) {
                return JSONObject()
                    .put("version", 3)
                    .put("protocol", "game_platform_v2")
                    .put("supported", false)
                    .put("gameSelection", "server")
                    .put("sdkVersion", "")
                    .put("reason", "UNSUPPORTED_RUNTIME")
                    .toString()
            }
            val configuration = GamePlatformCoreBootstrap.configuration
            val available = GamePlatformRuntimeSupport.isArm64Supported() && configuration != null
            return JSONObject()
                .put("version", 3)
                .put("protocol", "game_platform_v2")
                .put("supported", available)
                .put("gameSelection", "server")
                .put("sdkVersion", HJGameSdk.sdkVersion())
                .apply {
                    if (!available) put("reason", GamePlatformCoreBootstrap.getState())
                }
                .toString()
        }

        fun registerContainer(binding: ContainerBinding) {
            checkMainThread()
            containerBindings[binding] = Unit
        }

        fun unregisterContainer(binding: ContainerBinding) {
            checkMainThread()
            containerBindings.remove(binding)
        }

        fun clearContainers() {
            checkMainThread()
            // Keys are copied first, so a release that unregisters its own binding does not change
            // the map mid-iteration.
            containerBindings.keys.toList().forEach(ContainerBinding::release)
        }

        fun coordinatorFor(view: WebView): GamePlatformRoomCoordinator? {
            checkMainThread()
            val coordinator = coordinatorByWebView[view]?.get()
            // Returns null for an unknown WebView or a closed coordinator.
            return coordinator?.takeIf { !it.closed }
        }

        fun findCoordinator(activity: Activity?, roomId: String, liveId: String): GamePlatformRoomCoordinator? {
            checkMainThread()
            val candidates = coordinatorsByActivity[activity].orEmpty()
                .mapNotNull { it.get() }
                .filter { !it.closed && it.publicRoomId == roomId && it.liveId == liveId }
            // Returns null when none, or more than one, match. A null activity finds no list.
            return candidates.singleOrNull()
        }

        internal fun registerBridge(view: WebView, bridge: GamePlatformPageBridge) {
            checkMainThread()
            // A different bridge already registered for the same WebView is destroyed before it is
            // replaced.
            bridgeByWebView[view]?.get()?.takeIf { it !== bridge }?.destroy()
            bridgeByWebView[view] = WeakReference(bridge)
        }

        internal fun unregisterBridge(view: WebView, bridge: GamePlatformPageBridge) {
            checkMainThread()
            // Removes the entry only if it still holds this bridge, so an old bridge cannot
            // unregister its replacement.
            if (bridgeByWebView[view]?.get() === bridge) bridgeByWebView.remove(view)
        }
    }
}
