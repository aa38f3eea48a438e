/*
 * Manages one public room's game for the pages that subscribe to its room instances, and runs at
 * most one runtime at a time. Snapshot updates, visibility changes, account checks and commands
 * all lead into reconcile. Reconcile keeps the single Run matched to the active, visible instance
 * that some page subscribes to, and notifySubscribers then pushes stateFor to each subscription.
 * Instance watermarks (acceptedVersion, closedVersion), run and failure are the shared state that
 * stateFor reads. Runtime emissions are filtered by run identity, so a released run cannot change
 * state, and after leave the session stays closed.
 */
package com.bralefen.detail.manager.game.platformv2

internal class GamePlatformRoomSession(
    private val publicRoomId: String,
    currentUserId: () -> String,
    private val runtime: Runtime,
) {
    /**
     * start may emit before it returns, and an emission can release the run, which is why
     * reconcile checks cancelled after start.
     */
    interface Runtime {
        fun start(identity: GamePlatformBusinessIdentity, emit: (ViewState) -> Unit): Handle
        fun interface Handle { fun close() }
    }

    data class ViewState(
        val state: String,
        val stage: String? = null,
        val progress: Double? = null,
        val retryable: Boolean = false,
        val reason: String? = null,
        val errorReport: GamePlatformErrorReport? = null,
    )

    /**
     * Key compares page with equals, but unsubscribePage and the per-page limit compare it by
     * reference.
     */
    private data class Key(val page: Any, val subscription: String)
    /**
     * A retained failure survives reconcile even when nothing subscribes to its identity, and a
     * recorded failure blocks restarts for that identity.
     */
    private class Failure(val identity: GamePlatformRoomIdentity, val state: ViewState, val retained: Boolean = false)
    /**
     * cancelled is set by releaseRun. state stays loading until the runtime emits a non-terminal
     * state.
     */
    private class Run(val identity: GamePlatformRoomIdentity, val business: GamePlatformBusinessIdentity) {
        var handle: Runtime.Handle? = null
        var cancelled = false
        var state = ViewState("loading")
    }
    private class Subscription(val identity: GamePlatformRoomIdentity, val notify: (ViewState) -> Unit)

    private val userIdProvider = currentUserId
    private val subscriptions = linkedMapOf<Key, Subscription>()
    private var currentUserId = currentUserId()
    /**
     * Starting at -1 lets snapshot version 0 be applied.
     */
    private var appliedVersion = -1L
    private var visible = false
    private var snapshot: GamePlatformRoomSnapshot? = null
    /**
     * acceptedVersion is the highest instance id seen, and closedVersion is the highest retired
     * one. stateFor reports instances below or at these marks as ended.
     */
    private var acceptedVersion = 0L
    private var closedVersion = 0L
    private var closed = false
    private var run: Run? = null
    private var runSequence = 0L
    private var failure: Failure? = null

    /**
     * An account change drops the run, the failure and every subscription, and tells each former
     * subscriber ACCOUNT_CHANGED, so pages must subscribe again.
     */
    fun checkAccount() {
        val next = userIdProvider()
        if (next == currentUserId) return
        currentUserId = next
        releaseRun()
        clearFailure()
        val old = subscriptions.values.toList().also { subscriptions.clear() }
        old.forEach { it.notify(failedState("ACCOUNT_CHANGED")) }
    }

    /**
     * Versions must strictly increase, and stale or negative ones are ignored. instance!! cannot
     * fail because the null case short-circuits first. For example, with acceptedVersion 5 a
     * snapshot of instance 4 is retired and closedVersion becomes at least 5.
     */
    fun updateSnapshot(nextVersion: Long, next: GamePlatformRoomSnapshot?) {
        if (closed || nextVersion <= appliedVersion) return
        if (nextVersion < 0L) return
        appliedVersion = nextVersion
        checkAccount()
        val old = snapshot
        val instance = next?.identity?.instanceId?.toLong()
        // Snapshots of another room, older instances, regressions or ending phases retire the instance.
        if (next == null || next.identity.roomId != publicRoomId || instance!! < acceptedVersion ||
            (instance == acceptedVersion && old != null && old.identity != next.identity) ||
            (old?.phase == "active" && next.identity == old.identity && next.phase == "preparing") ||
            next.phase == "closing" || next.phase == "closed"
        ) {
            closedVersion = maxOf(closedVersion, maxOf(acceptedVersion, instance ?: 0L))
            acceptedVersion = maxOf(acceptedVersion, instance ?: 0L)
            snapshot = null
        } else {
            acceptedVersion = maxOf(acceptedVersion, instance)
            // Example: after instance 7 is retired, closedVersion is 7, so a later instance-7
            // snapshot with no current snapshot stays hidden.
            snapshot = if (instance <= closedVersion) null else next
        }
        // A changed identity drops the old failure and run before reconcile, so the new instance
        // starts fresh.
        if (snapshot?.identity != old?.identity) {
            clearFailure()
            releaseRun()
        }
        reconcile()
        notifySubscribers()
    }

    fun setVisible(value: Boolean) {
        if (closed || visible == value) return
        visible = value
        if (!visible) releaseRun()
        reconcile()
        notifySubscribers()
    }

    /**
     * Unsubscribe is honoured even when closed and sends no reply. It removes the entry only if
     * the identities match, so an old unsubscribe cannot drop a newer subscription under the same
     * key.
     */
    fun handleCommand(page: Any, command: GamePlatformRoomCommand, reply: (ViewState) -> Unit) {
        checkAccount()
        val key = Key(page, command.subscriptionId)
        if (command.action == "unsubscribe") {
            if (subscriptions[key]?.identity == command.identity) subscriptions.remove(key)
            reconcile()
            return
        }
        if (closed) return reply(ViewState("closed", reason = "ROOM_LEFT"))
        if (command.identity.roomId != publicRoomId) return reply(failedState("SCOPE_MISMATCH"))
        if (!GamePlatformRoomIdentity.isPositiveLongString(currentUserId)) return reply(failedState("ACCOUNT_UNAVAILABLE"))
        if (command.action == "query") return reply(stateFor(command.identity))
        subscriptions[key]?.let { if (it.identity != command.identity) return reply(failedState("SUBSCRIPTION_CONFLICT")) }
        // The limits apply only to new keys: 64 in total and 16 per page. Resubscribing with the
        // same identity just replaces the reply callback.
        if (subscriptions[key] == null) {
            if (subscriptions.size >= 64) return reply(failedState("SUBSCRIPTION_LIMIT"))
            if (subscriptions.keys.count { it.page === page } >= 16) return reply(failedState("SUBSCRIPTION_LIMIT"))
        }
        val subscription = Subscription(command.identity, reply)
        subscriptions[key] = subscription
        reconcile()
        // The reply is sent only if the key still maps to this subscription after reconcile.
        if (subscriptions[key] === subscription) subscription.notify(stateFor(subscription.identity))
    }

    fun unsubscribePage(page: Any) {
        subscriptions.keys.removeAll { it.page === page }
        reconcile()
    }

    fun leave() {
        if (closed) return
        closed = true
        releaseRun()
        clearFailure()
        val old = subscriptions.values.toList().also { subscriptions.clear() }
        old.forEach { it.notify(ViewState("closed", reason = "ROOM_LEFT")) }
    }

    /**
     * The run's business identity is returned only while the session is open and visible, the
     * provider's user matches, and the snapshot is still active for the run's room identity.
     */
    fun currentBusinessIdentity(): GamePlatformBusinessIdentity? {
        val active = run ?: return null
        val identity = active.business
        if (closed || !visible || userIdProvider() != identity.userId) return null
        if (snapshot?.identity != active.identity || snapshot?.phase != "active") return null
        return identity
    }

    private fun reconcile() {
        if (closed) return
        // A game runs only for an active, visible room that some page subscribes to.
        val active = snapshot.takeIf { it?.phase == "active" && visible && GamePlatformRoomIdentity.isPositiveLongString(currentUserId) }
        val identity = active?.identity?.takeIf { target -> subscriptions.values.any { it.identity == target } }
            ?: run {
                releaseRun()
                val retained = failure
                // A non-retained failure is dropped once no subscriber refers to its identity.
                if (retained?.retained != true && subscriptions.values.none { it.identity == retained?.identity }) clearFailure()
                return
            }
        val current = run
        if (current?.identity == identity) return
        // A recorded failure stops automatic retries for that identity until it is cleared.
        if (failure?.identity == identity) return
        releaseRun()
        // runSequence grows with each start and is built into the business identity.
        runSequence += 1
        val nextRun = Run(identity, identity.toBusinessIdentity(currentUserId, runSequence))
        run = nextRun
        try {
            val handle = runtime.start(nextRun.business) { state -> onRuntimeState(nextRun, identity, state) }
            if (nextRun.cancelled) handle.close() else nextRun.handle = handle
        } catch (error: Exception) {
            // Errors are recorded only if this run is still current.
            if (run === nextRun) {
                failure = Failure(identity, failedState("GAME_START_FAILED"))
                releaseRun()
                notifySubscribers()
            }
        } catch (error: LinkageError) {
            if (run === nextRun) {
                failure = Failure(identity, failedState("SDK_NOT_AVAILABLE"))
                releaseRun()
                notifySubscribers()
            }
        }
    }

    /**
     * A closed or failed emission ends the run. A failure with a known error code is kept as
     * retained and marked not retryable.
     */
    private fun onRuntimeState(run: Run, identity: GamePlatformRoomIdentity, state: ViewState) {
        if (this.run !== run || currentBusinessIdentity() != run.business) return
        if (state.state == "closed" || state.state == "failed") {
            val retained = state.state == "failed" && state.errorReport.isKnownErrorCode()
            failure = Failure(identity, if (retained) state.copy(retryable = false) else state, retained)
            releaseRun()
        } else {
            run.state = state
        }
        notifySubscribers()
    }

    /**
     * Iterating over a copy keeps callbacks free to change subscriptions, and the check skips
     * entries removed or replaced in the meantime.
     */
    private fun notifySubscribers() {
        subscriptions.toList().forEach { (key, subscription) ->
            if (subscriptions[key] === subscription) subscription.notify(stateFor(subscription.identity))
        }
    }

    /**
     * The checks go in order: ended instance, then the same instance id with a different identity,
     * then the running state, then the recorded failure, then waiting. With acceptedVersion 5,
     * instance 4 is ended.
     */
    private fun stateFor(identity: GamePlatformRoomIdentity): ViewState {
        if (closed || identity.instanceId.toLong() <= closedVersion || identity.instanceId.toLong() < acceptedVersion) {
            return ViewState("closed", reason = "INSTANCE_ENDED")
        }
        snapshot?.let { if (it.identity.instanceId == identity.instanceId && it.identity != identity) return failedState("SCOPE_MISMATCH") }
        val active = run
        if (active?.identity == identity) return active.state
        failure?.let { if (it.identity == identity) return it.state }
        return ViewState("waiting_context", stage = "waiting_context")
    }

    /**
     * run is cleared before close, so callbacks during close fail the identity check in
     * onRuntimeState. A close error becomes a failure without notifying anyone.
     */
    private fun releaseRun() {
        val active = run ?: return
        run = null
        active.cancelled = true
        try {
            active.handle?.close()
        } catch (error: RuntimeException) {
            failure = Failure(active.identity, failedState("SDK_RELEASE_FAILED"))
        } finally {
            active.handle = null
        }
    }

    private fun clearFailure() { failure = null }
    private fun failedState(reason: String) = ViewState("failed", retryable = false, reason = reason)
}
