/*
 * Holds a lease on the multimodal singing model for one session and publishes its availability to
 * listeners as snapshots. requestModel runs acquireModel on the worker executor and hands the
 * result to the callback executor, which is the main looper by default; there applyAcquired stores
 * it, builds a READY or UNAVAILABLE snapshot and notifies listeners. The lock guards every mutable
 * field except snapshot. requestGeneration tags each request so that close makes older results
 * stale, and the leases of stale or undeliverable results are closed rather than kept. close marks
 * the holder RELEASED, closes the held lease and shuts down the worker executor if the holder
 * created it.
 */
package com.bralefen.live.multimodal

import android.os.Handler
import android.os.Looper
import com.engine.logfile.logMessage
import com.bralefen.dynamicloader.MediaModelManager
import com.bralefen.dynamicloader.SupportedMediaModel
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The internal constructor lets callers supply the acquisition function and both executors;
 * ownsWorkerExecutor decides whether close shuts the worker down.
 */
class MultimodalSingingSessionModelLeaseHolder internal constructor(
    selected: Boolean,
    private val acquireModel: () -> MultimodalSingingAcquiredModel?,
    private val workerExecutor: Executor,
    private val callbackExecutor: Executor,
    private val ownsWorkerExecutor: Boolean
) : Closeable {
    /**
     * Guards listeners, requestGeneration, loading, closed and acquiredModel, and is held for
     * snapshot writes.
     */
    private val lock = Any()
    private val listeners = linkedSetOf<MultimodalSingingSessionModelListener>()
    /**
     * Incremented by each accepted request and by close, so a result applies only if its id still
     * matches.
     */
    private var requestGeneration = 0L
    /**
     * Set when a request is accepted; requestModel refuses to schedule another while it is set.
     */
    private var loading = false
    private var closed = false
    private var acquiredModel: MultimodalSingingAcquiredModel? = null

    /**
     * Volatile so currentSnapshot can read it without taking the lock.
     */
    @Volatile
    private var snapshot: MultimodalSingingSessionModelSnapshot = if (selected) {
        MultimodalSingingSessionModelSnapshot(
            state = MultimodalSingingSessionModelState.PENDING,
            reason = "pending"
        )
    } else {
        MultimodalSingingSessionModelSnapshot(
            state = MultimodalSingingSessionModelState.UNAVAILABLE,
            reason = "notSelected"
        )
    }

    /**
     * Acquires a lease from MediaModelManager. A null lease yields a null model, which
     * applyAcquired turns into UNAVAILABLE with reason "modelNotReady".
     */
    constructor(selected: Boolean) : this(
        selected = selected,
        acquireModel = {
            val modelLease = MediaModelManager.getInstance()
                .acquireLease(SupportedMediaModel.MULTIMODAL_SINGING)
            modelLease?.let {
                MultimodalSingingAcquiredModel(
                    lease = it,
                    version = it.version,
                    rootDirectory = it.rootDirectory
                )
            }
        },
        workerExecutor = createWorkerExecutor(),
        callbackExecutor = createMainExecutor(),
        ownsWorkerExecutor = true
    )

    val currentSnapshot: MultimodalSingingSessionModelSnapshot
        get() = snapshot

    /**
     * Returns null when the holder is closed or no model has been applied yet; otherwise returns
     * whatever the model's retainUsage function returns.
     */
    fun retainModelUsage(): Closeable? {
        synchronized(lock) {
            if (closed) return null
            return acquiredModel?.retainUsage?.invoke()
        }
    }

    fun addListener(listener: MultimodalSingingSessionModelListener) {
        // listeners.add returns false for a listener already registered, so a duplicate add
        // triggers no second delivery.
        val shouldDeliver = synchronized(lock) {
            !closed && listeners.add(listener)
        }
        if (!shouldDeliver) return
        callbackExecutor.execute {
            // The check is repeated on the callback thread because the listener may have been
            // removed, or the holder closed, before the task ran.
            val currentSnapshot = synchronized(lock) {
                snapshot.takeIf { !closed && listeners.contains(listener) }
            } ?: return@execute
            listener.onSnapshotChanged(currentSnapshot)
        }
    }

    fun removeListener(listener: MultimodalSingingSessionModelListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    fun requestModel() {
        val requestId = synchronized(lock) {
            // Only a PENDING holder with no accepted request can start one, so a holder built with
            // selected = false never acquires a model.
            if (loading || closed || snapshot.state != MultimodalSingingSessionModelState.PENDING) return
            loading = true
            val next = requestGeneration + 1L
            requestGeneration = next
            next
        }
        // execute can throw, for example after close has shut the worker down; the request then
        // resolves with a schedule-exception reason instead of staying PENDING.
        try {
            workerExecutor.execute {
                val model: MultimodalSingingAcquiredModel?
                val reason: String
                try {
                    model = acquireModel()
                    reason = if (model == null) "modelNotReady" else "ready"
                } catch (error: Throwable) {
                    logMessage(
                        TAG,
                        "action=acquireFailed,error=${error.javaClass.simpleName}"
                    )
                    postResult(
                        requestId = requestId,
                        acquiredModel = null,
                        reason = "modelAcquireException:${error.javaClass.simpleName}"
                    )
                    return@execute
                }
                postResult(
                    requestId = requestId,
                    acquiredModel = model,
                    reason = reason
                )
            }
        } catch (error: Throwable) {
            postResult(
                requestId = requestId,
                acquiredModel = null,
                reason = "modelAcquireScheduleException:${error.javaClass.simpleName}"
            )
        }
    }

    override fun close() {
        val modelToRelease = synchronized(lock) {
            if (closed) return
            closed = true
            requestGeneration += 1L
            listeners.clear()
            snapshot = MultimodalSingingSessionModelSnapshot(
                state = MultimodalSingingSessionModelState.RELEASED,
                reason = "sessionReleased"
            )
            acquiredModel.also { acquiredModel = null }
        }
        // The lease is closed outside the lock so its close work cannot block other holder calls.
        modelToRelease?.lease?.close()
        if (ownsWorkerExecutor) {
            (workerExecutor as? ExecutorService)?.shutdownNow()
        }
        logMessage(TAG, "action=release")
    }

    private fun postResult(
        requestId: Long,
        acquiredModel: MultimodalSingingAcquiredModel?,
        reason: String
    ) {
        try {
            // If the callback executor rejects the task, the freshly acquired lease is closed
            // here, because nothing else refers to it.
            callbackExecutor.execute {
                applyAcquired(requestId, acquiredModel, reason)
            }
        } catch (error: Throwable) {
            acquiredModel?.lease?.close()
            logMessage(
                TAG,
                "action=callbackRejected,error=${error.javaClass.simpleName}"
            )
        }
    }

    private fun applyAcquired(
        requestId: Long,
        acquiredModel: MultimodalSingingAcquiredModel?,
        reason: String
    ) {
        // The snapshot is replaced and the listener list copied under the lock; callbacks then run
        // outside it so that a listener can call back into the holder.
        val listenersToNotify = synchronized(lock) {
            // Results of superseded requests or of a closed holder are discarded.
            if (closed || requestGeneration != requestId) return@synchronized null
            this.acquiredModel = acquiredModel
            snapshot = acquiredModel?.let { model ->
                MultimodalSingingSessionModelSnapshot(
                    state = MultimodalSingingSessionModelState.READY,
                    version = model.version,
                    rootDirectory = model.rootDirectory,
                    reason = "ready"
                )
            } ?: MultimodalSingingSessionModelSnapshot(
                state = MultimodalSingingSessionModelState.UNAVAILABLE,
                reason = reason
            )
            listeners.toList()
        }
        // A discarded result still owns its lease, so the lease is closed here.
        if (listenersToNotify == null) {
            acquiredModel?.lease?.close()
            return
        }
        listenersToNotify.forEach { listener ->
            listener.onSnapshotChanged(snapshot)
        }
        logMessage(
            TAG,
            "action=resolved,state=${snapshot.state},version=${snapshot.version},reason=${snapshot.reason}"
        )
    }

    companion object {
        private const val TAG = "MultimodalSingingSessionModel"

        /**
         * A single named thread, so acquisitions run one at a time off the main thread.
         */
        private fun createWorkerExecutor() =
            Executors.newSingleThreadExecutor { task ->
                Thread(task, "MultimodalModelAcquire")
            }

        /**
         * Posts each task to a Handler on the main looper, so listener callbacks run on the main
         * thread.
         */
        private fun createMainExecutor(): Executor {
            val handler = Handler(Looper.getMainLooper())
            return Executor { task -> handler.post(task) }
        }
    }
}
