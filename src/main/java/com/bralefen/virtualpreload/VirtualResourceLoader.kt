/*
 * Coordinates downloading and validating virtual image resource units against a published
 * manifest, and holds back manifest swaps while editor sessions are open. Requests launch on the
 * IO scope, pick units from the current manifest and wait in awaitUnit. Concurrent waiters for one
 * unit key share a Pending entry, which the download and install hooks update and onUnitFinished
 * completes. Results reach callers through Request on the main thread, at most once. While any
 * EditorSession is open, publishManifestWithCallback parks the newest manifest; the last close
 * publishes it and then runs the deferred actions.
 */
package com.bralefen.virtualpreload

import com.engine.utils.JSONUtils
import com.bralefen.utils.LivingLog
import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualimage.manager.VirtualCommonManager
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prepares virtual image resource units and publishes resource manifests.
 * Request callbacks are discarded after terminal completion or [Request.cancel].
 */
object VirtualResourceLoader {
    /**
     * SupervisorJob keeps one failed request or installer job from cancelling the others that
     * share this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Completed by the first publishCandidate and never reset, so startRequest calls made before
     * any manifest exists wait, and later ones pass straight through.
     */
    internal val readyDeferred = CompletableDeferred<Unit>()
    /**
     * Guards pendingUnits and every Pending's stage, bytes, refCount and listeners; listeners are
     * invoked while it is held.
     */
    private val pendingLock = Any()
    /**
     * Guards activeSessions, pendingCandidate, deferredActions and each session's request set.
     */
    internal val sessionLock = Any()
    /**
     * One entry per unit key (VirtualPrewarmPolicy.buildKey) while at least one awaitUnit call
     * waits on that unit.
     */
    private val pendingUnits = mutableMapOf<String, Pending>()
    /**
     * Insertion-ordered, so actions run in the order their keys were first added; re-adding a key
     * replaces the action but keeps its place.
     */
    private val deferredActions = LinkedHashMap<String, Runnable>()
    /**
     * Counts open EditorSessions, including ones from reopen; above zero, manifests are parked and
     * actions deferred.
     */
    private var activeSessions = 0
    /**
     * Newest manifest submitted while sessions were open; a later submission overwrites it, so
     * only the last is published.
     */
    private var pendingCandidate: ManifestCandidate? = null
    private var commonJson: String? = null

    /** The common config of the installed resource list, as JSON; null before one is installed. */
    @JvmStatic
    fun getCommonJson(): String? = commonJson

    /**
     * Shared wait state for one unit key; every awaiter on that key awaits the same ready
     * deferred.
     */
    private class Pending(val unit: VirtualUnitBean) {
        val ready = CompletableDeferred<Unit>()
        val listeners = LinkedHashSet<(VirtualPreparationDeadline.Stage, Long) -> Unit>()
        /**
         * Number of awaitUnit calls currently holding this entry; the last to leave removes it
         * from the map.
         */
        var refCount = 0
        /**
         * Latest stage and bytes, replayed to each listener as it registers so it starts from the
         * current state.
         */
        var bytes = 0L
        var stage = VirtualPreparationDeadline.Stage.QUEUED
    }

    /**
     * A manifest and its common config held until no editor session is open.
     */
    private class ManifestCandidate(
        val manifest: VirtualPreLoadBean,
        val common: VirtualCommonBean,
        val onPublished: Runnable?
    )

    /**
     * Clearing callback marks the request finished; every report checks it first, so nothing
     * reaches the caller after cancel or completion.
     */
    class Request internal constructor(
        private var callback: Callback?,
        private var progress: ProgressCallback?
    ) {
        private val lock = Any()
        private var job: Job? = null

        /**
         * Clears the callbacks under the lock but cancels the job outside it; the cancelled job
         * rethrows CancellationException and so never calls complete.
         */
        fun cancel() {
            val canceled = synchronized(lock) {
                callback = null
                progress = null
                job.also { job = null }
            }
            canceled?.cancel()
        }

        /**
         * If the request was already cancelled or completed before the job is attached, the job is
         * cancelled at once instead of stored.
         */
        internal fun attachJob(value: Job) {
            val attached = synchronized(lock) {
                if (callback == null) false else {
                    job = value
                    true
                }
            }
            if (!attached) value.cancel()
        }

        /**
         * Receives the count of distinct required units, already installed ones included (see
         * prepareAllUnits).
         */
        internal fun reportMissing(totalMissing: Int) {
            synchronized(lock) {
                if (callback != null) progress?.onMissing(totalMissing)
            }
        }

        internal fun reportProgress(completed: Int, totalMissing: Int) = synchronized(lock) {
            if (callback != null) progress?.onProgress(completed, totalMissing)
        }

        /**
         * Only the first call reaches the callback, since it takes and clears callback before
         * invoking it; a null error means success.
         */
        internal fun complete(error: String?) = synchronized(lock) {
            val current = callback ?: return@synchronized
            callback = null
            progress = null
            job = null
            if (error == null) current.onReady() else current.onError(error)
        }
    }

    /**
     * Pins the manifest that was current when opened; while it is open, publishes are parked
     * instead of applied.
     */
    class EditorSession internal constructor(val manifest: VirtualPreLoadBean) : AutoCloseable {
        private val requests = linkedSetOf<Request>()
        private var closed = false

        fun checkValid() {
            // Identity comparison: publishing any new manifest object invalidates sessions opened
            // on the old one, even with equal content.
            if (closed || VirtualGlobal.preLoadBean !== manifest) {
                throw IllegalStateException("编辑资源会话已失效，请重新进入")
            }
        }

        fun requestWithProgress(callback: Callback, progress: ProgressCallback): Request =
            startEditorRequest(this, null, callback, progress, true)

        fun requestWithRequirements(requirements: Requirements, callback: Callback): Request =
            startEditorRequest(this, requirements, callback, null, false)

        internal fun addRequest(request: Request): Boolean =
            synchronized(sessionLock) { checkValid(); requests.add(request) }

        internal fun removeRequest(request: Request): Boolean =
            synchronized(sessionLock) { requests.remove(request) }

        /**
         * Returns a second session on the same manifest and increments the count; both must be
         * closed before parked work runs.
         */
        fun reopen(): EditorSession =
            synchronized(sessionLock) { checkValid(); activeSessions++; EditorSession(manifest) }

        /**
         * Idempotent. Cancelling tracked requests suppresses their callbacks. Only when the count
         * reaches zero is the parked manifest published, then every deferred action runs, all
         * under sessionLock.
         */
        override fun close() = synchronized(sessionLock) {
            if (closed) return@synchronized
            closed = true
            requests.toList().forEach { it.cancel() }
            requests.clear()
            activeSessions--
            if (activeSessions != 0) return@synchronized
            pendingCandidate?.let { pendingCandidate = null; publishCandidate(it) }
            val actions = deferredActions.values.toList(); deferredActions.clear()
            actions.forEach { it.run() }
        }
    }

    /**
     * Example: five distinct units with two installed gives onMissing(5), onProgress(2, 5), then
     * (3, 5) up to (5, 5) as the other three finish in any order.
     */
    internal suspend fun prepareAllUnits(required: List<VirtualUnitBean>, request: Request) {
        // Without this, duplicates by key would be counted and awaited twice.
        val units = required.distinctBy(VirtualPrewarmPolicy::buildKey)
        withContext(Dispatchers.Main) { request.reportMissing(units.size) }
        val missing = ArrayList<VirtualUnitBean>()
        var installed = 0
        for (unit in units) {
            if (VirtualResourceInstaller.isResourceValid(unit)) installed++ else missing.add(unit)
        }
        withContext(Dispatchers.Main) { request.reportProgress(installed, units.size) }
        if (missing.isEmpty()) return
        val deadline = VirtualPreparationDeadline()
        // Returns only after every launched unit finishes; if one awaitUnit throws, sibling waits
        // are cancelled and the exception reaches the caller's error handling.
        coroutineScope {
            missing.forEach { unit ->
                launch {
                    awaitUnit(unit) { stage, bytes -> deadline.updateState(VirtualPrewarmPolicy.buildKey(unit), stage, bytes) }
                    // Counter updates stay on the main thread so concurrent units don't race.
                    withContext(Dispatchers.Main) {
                        installed++
                        request.reportProgress(installed, units.size)
                    }
                }
            }
        }
    }

    /**
     * With download false nothing is fetched: the request fails on the first required unit that
     * does not already validate.
     */
    private fun startEditorRequest(
        session: EditorSession,
        requirements: Requirements?,
        callback: Callback,
        progress: ProgressCallback?,
        download: Boolean
    ): Request {
        val request = Request(callback, progress)
        // Registered before the job starts so close can cancel it; throws if the session is
        // already invalid.
        session.addRequest(request)
        val job = scope.launch {
            val error = try {
                // Rechecked inside the job because a publish may invalidate the session between
                // launch and start.
                synchronized(sessionLock) { session.checkValid() }
                // A null Requirements selects every unit; otherwise units are matched by fileName.
                val files = requirements?.requiredFiles()
                val required = session.manifest.unitList.filter { files == null || it.fileName in files }
                if (download) {
                    prepareAllUnits(required, request)
                } else {
                    required.firstOrNull { !VirtualResourceInstaller.isResourceValid(it) }?.let {
                        throw IllegalStateException("资源指定版本尚未就绪: ${it.fileName}")
                    }
                }
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            withContext(Dispatchers.Main) { request.complete(error) }
        }
        // Runs on every outcome, cancellation included, so the session stops tracking the request.
        job.invokeOnCompletion { releaseRequest(session, request, it) }
        request.attachJob(job)
        return request
    }

    private fun releaseRequest(session: EditorSession, request: Request, reason: Throwable?) {
        session.removeRequest(request)
    }

    @JvmStatic
    fun onWaitingForRenderer(unit: VirtualUnitBean) =
        updateStage(unit, VirtualPreparationDeadline.Stage.WAITING_FOR_RENDERER, 0)

    @JvmStatic
    fun openEditorSession(): EditorSession = synchronized(sessionLock) {
        val manifest = VirtualGlobal.preLoadBean ?: throw IllegalStateException("资源清单不可用")
        activeSessions++
        EditorSession(manifest)
    }

    @JvmStatic
    fun requestWithCallback(callback: Callback): Request =
        startRequest(null, callback, null)

    @JvmStatic
    fun requestPreparation(
        requirements: Requirements,
        callback: Callback
    ): Request = startRequest(requirements, callback, null)

    @JvmStatic
    fun requestPreparationWithProgress(
        requirements: Requirements,
        callback: Callback,
        progress: ProgressCallback
    ): Request = startRequest(requirements, callback, progress)

    private fun startRequest(
        requirements: Requirements?,
        callback: Callback,
        progress: ProgressCallback?
    ): Request {
        val request = Request(callback, progress)
        request.attachJob(scope.launch {
            val error = try {
                // Waits until a manifest has been published at least once.
                readyDeferred.await()
                // Read after the wait, so the request uses the manifest current when it resumes,
                // not when it started.
                val manifest = VirtualGlobal.preLoadBean ?: throw IllegalStateException("资源清单不可用")
                val files = requirements?.requiredFiles()
                val required = manifest.unitList.filter { files == null || it.fileName in files }
                prepareAllUnits(required, request)
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            withContext(Dispatchers.Main) { request.complete(error) }
        })
        return request
    }

    /**
     * Pending units whose keys are absent from the new manifest fail their waiters; listed units
     * keep waiting. onPublished runs before readyDeferred completes.
     */
    private fun publishCandidate(candidate: ManifestCandidate) {
        VirtualCommonManager.getInstance().updateCommon(candidate.common)
        VirtualGlobal.preLoadBean = candidate.manifest
        commonJson = JSONUtils.toJson(candidate.common.commonMap)
        val names = candidate.manifest.unitList.map(VirtualPrewarmPolicy::buildKey).toSet()
        synchronized(pendingLock) {
            pendingUnits.filterKeys { it !in names }.values.forEach {
                it.ready.completeExceptionally(IllegalStateException("资源版本已更新，请重试"))
            }
        }
        candidate.onPublished?.run()
        readyDeferred.complete(Unit)
    }

    /** Runs the action now, or keeps the latest one per key until every editor session is closed. */
    @JvmStatic
    fun runOrDefer(key: String, action: Runnable): Unit = synchronized(sessionLock) {
        // Runs on the caller's thread while sessionLock is held.
        if (activeSessions > 0) deferredActions[key] = action else action.run()
    }

    @JvmStatic
    fun containsUnit(unit: VirtualUnitBean): Boolean {
        val manifest = VirtualGlobal.preLoadBean ?: return false
        val target = VirtualPrewarmPolicy.buildKey(unit)
        // Matches by buildKey, not identity; false when no manifest is published.
        return manifest.unitList?.any { VirtualPrewarmPolicy.buildKey(it) == target } == true
    }

    @JvmStatic
    fun publishManifest(
        manifest: VirtualPreLoadBean,
        common: VirtualCommonBean
    ): Boolean = publishManifestWithCallback(manifest, common, null)

    /**
     * Returns true when applied or already current, false when parked behind open sessions.
     * Invalid input throws IllegalArgumentException before any state changes.
     */
    @JvmStatic
    fun publishManifestWithCallback(
        manifest: VirtualPreLoadBean,
        common: VirtualCommonBean,
        onPublished: Runnable?
    ): Boolean {
        val names = manifest.unitList.map { it.fileName }
        // Every fileName must be non-blank, not "..", free of both path separators and unique; an
        // empty unit list is rejected.
        require(names.isNotEmpty() && names.all { !it.isNullOrBlank() && it != ".." && !it.contains('/') && !it.contains('\\') } && names.toSet().size == names.size) { "资源清单名称无效或重复" }
        require(!common.getM()?.getDollID().isNullOrBlank()) { "资源清单缺少有效 common" }
        require(!common.getF()?.getDollID().isNullOrBlank()) { "资源清单缺少有效 common" }
        synchronized(sessionLock) {
            val current = VirtualGlobal.preLoadBean
            // Same version, same unit keys in the same order, identical common JSON and no
            // callback is a no-op that also drops any parked candidate, since the newest
            // submission already matches what is live.
            if (current != null && current.version == manifest.version && current.unitList.map(VirtualPrewarmPolicy::buildKey) == manifest.unitList.map(VirtualPrewarmPolicy::buildKey) && commonJson == JSONUtils.toJson(common.commonMap) && onPublished == null) { pendingCandidate = null; return true }
            val candidate = ManifestCandidate(manifest, common, onPublished)
            if (activeSessions > 0) { pendingCandidate = candidate; return false }
            publishCandidate(candidate)
        }
        return true
    }

    /**
     * Only units with current waiters are affected; reports for others are dropped.
     */
    private fun updateStage(unit: VirtualUnitBean, stage: VirtualPreparationDeadline.Stage, bytes: Long) {
        synchronized(pendingLock) {
            pendingUnits[VirtualPrewarmPolicy.buildKey(unit)]?.let { pending ->
                pending.stage = stage; pending.bytes = bytes
                pending.listeners.forEach { it(stage, bytes) }
            }
        }
    }

    @JvmStatic
    fun onDownloadProgress(unit: VirtualUnitBean, bytes: Long) =
        updateStage(unit, VirtualPreparationDeadline.Stage.DOWNLOADING, bytes)

    @JvmStatic
    fun onDownloadStart(unit: VirtualUnitBean) =
        updateStage(unit, VirtualPreparationDeadline.Stage.DOWNLOADING, 0)

    @JvmStatic
    fun onInstallProgress(unit: VirtualUnitBean, bytes: Long) =
        updateStage(unit, VirtualPreparationDeadline.Stage.INSTALLING, bytes)

    /**
     * Completion runs on the IO scope and is ignored when no waiter is registered. A report
     * without error still fails the waiters unless the resource now validates.
     */
    @JvmStatic
    fun onUnitFinished(unit: VirtualUnitBean, error: String?) {
        if (error != null) LivingLog.e("VirtualResourceLoader", "${unit.fileName}: $error")
        scope.launch {
            val pending = synchronized(pendingLock) { pendingUnits[VirtualPrewarmPolicy.buildKey(unit)] }
                ?: return@launch
            if (error != null) pending.ready.completeExceptionally(IllegalStateException(error))
            else if (VirtualResourceInstaller.isResourceValid(unit)) pending.ready.complete(Unit)
            else pending.ready.completeExceptionally(IllegalStateException("资源指定版本校验失败: ${unit.fileName}"))
        }
    }

    /**
     * Returns at once if the unit already validates. Only the call that creates the shared entry
     * triggers loadUnitNow, so simultaneous requests for one unit start one load.
     */
    internal suspend fun awaitUnit(
        unit: VirtualUnitBean,
        activity: ((VirtualPreparationDeadline.Stage, Long) -> Unit)? = null
    ) {
        if (VirtualResourceInstaller.isResourceValid(unit)) return
        val key = VirtualPrewarmPolicy.buildKey(unit)
        val created: Boolean
        val pending = synchronized(pendingLock) {
            created = pendingUnits[key] == null
            pendingUnits.getOrPut(key) { Pending(unit) }.also {
                it.refCount++
                activity?.let { listener -> it.listeners.add(listener); listener(it.stage, it.bytes) }
            }
        }
        try {
            if (created) VirtualPreLoadStateMachine.getInstance().loadUnitNow(unit)
            pending.ready.await()
            // A completed ready is not enough: the resource must still validate here or
            // IllegalStateException is thrown.
            check(VirtualResourceInstaller.isResourceValid(unit)) { "资源指定版本尚未就绪: ${unit.fileName}" }
        } finally {
            synchronized(pendingLock) {
                if (--pending.refCount == 0 && pendingUnits[key] === pending) {
                    pendingUnits.remove(key)
                    VirtualPreLoadStateMachine.getInstance().addUnit(unit)
                }
                activity?.let { pending.listeners.remove(it) }
            }
        }
    }

    /**
     * Returned names are compared with each unit's fileName.
     */
    fun interface Requirements { fun requiredFiles(): Collection<String> }

    @JvmStatic
    fun installDeferred() {
        // Not awaited; the caller gets no result from preloadAll.
        scope.launch { VirtualResourceInstaller.preloadAll() }
    }

    @JvmStatic
    fun isPreparing(unit: VirtualUnitBean): Boolean = synchronized(pendingLock) {
        (pendingUnits[VirtualPrewarmPolicy.buildKey(unit)]?.refCount ?: 0) > 0
    }

    /**
     * At most one is called per Request, on the main thread, and none after cancel.
     */
    interface Callback {
        fun onReady()
        fun onError(reason: String)
    }

    /**
     * Both are called on the main thread, only while the request is still live.
     */
    interface ProgressCallback {
        fun onMissing(totalMissing: Int)
        fun onProgress(completed: Int, totalMissing: Int)
    }
}
