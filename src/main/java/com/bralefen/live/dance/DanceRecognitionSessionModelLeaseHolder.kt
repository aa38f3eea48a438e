/*
 * Obtains a dance model lease on a worker executor, at most once, and publishes the outcome to
 * listeners as a snapshot through a callback executor. requestAcquire runs acquireModel off the
 * caller's thread. scheduleDelivery moves the result to the callback executor. applyResult then
 * commits it under the lock and notifies a copy of the listener set. A generation counter, raised
 * by each request and by close, causes late results to be discarded and their lease closed. close
 * moves the holder to RELEASED, drops listeners without notifying them, closes any held lease and
 * shuts down a worker executor it owns.
 */
package com.bralefen.live.dance

import android.os.Handler
import android.os.Looper
import com.engine.logfile.logMessage
import com.bralefen.dynamicloader.MediaModelManager
import com.bralefen.dynamicloader.SupportedMediaModel
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class DanceRecognitionSessionModelLeaseHolder(
    private val acquireModel: () -> DanceRecognitionAcquiredModel?,
    private val workerExecutor: Executor,
    private val callbackExecutor: Executor,
    private val ownsWorkerExecutor: Boolean
) : Closeable {
    /**
     * Guards listeners, acquiredModel, requestGeneration, acquireScheduled and closed; snapshot is
     * only written while holding it.
     */
    private val lock = Any()
    /**
     * Insertion-ordered and free of duplicates, so listeners are notified in registration order
     * and adding one twice has no effect.
     */
    private val listeners = linkedSetOf<DanceRecognitionSessionModelListener>()
    private var acquiredModel: DanceRecognitionAcquiredModel? = null
    /**
     * Volatile so that reads outside the lock see the latest committed value; it goes from PENDING
     * to READY or UNAVAILABLE, and to RELEASED on close.
     */
    @Volatile
    var snapshot = DanceRecognitionSessionModelSnapshot(
        state = DanceRecognitionSessionModelState.PENDING,
        reason = "pending"
    )
        private set

    /**
     * Each request and close increment it, and a result carrying a different captured value is
     * stale. For example, a request captures 1, close raises it to 2, and the late result is
     * dropped.
     */
    private var requestGeneration = 0L
    /**
     * Set once and never cleared, so acquisition is attempted at most once per holder.
     */
    private var acquireScheduled = false
    private var closed = false

    /**
     * Default wiring leases the DANCE model from MediaModelManager, acquires on its own single
     * thread and calls back on the main thread. A null lease gives a null model and the reason
     * modelNotReady.
     */
    constructor() : this(
        {
            MediaModelManager.getInstance().acquireLease(SupportedMediaModel.DANCE)?.let { lease ->
                DanceRecognitionAcquiredModel(lease, lease.version, lease.rootDirectory)
            }
        },
        newWorkerExecutor(),
        mainThreadExecutor(),
        true
    )

    fun addListener(listener: DanceRecognitionSessionModelListener) {
        // listeners.add returns false for a duplicate, so a listener added again gets no second
        // initial callback.
        val accepted = synchronized(lock) {
            if (closed) {
                false
            } else {
                listeners.add(listener)
            }
        }
        if (!accepted) {
            return
        }
        try {
            callbackExecutor.execute {
                val current = synchronized(lock) {
                    // Rechecked on the callback thread: a listener removed before this runs, or a
                    // holder closed by then, receives nothing.
                    if (closed || listener !in listeners) {
                        return@execute
                    }
                    snapshot
                }
                notifyListener(listener, current)
            }
        } catch (throwable: Throwable) {
            // The initial snapshot could not be posted, so the registration is undone.
            synchronized(lock) {
                listeners.remove(listener)
            }
            logMessage(
                TAG,
                "action=listenerCallbackRejected,error=${throwable.javaClass.simpleName}"
            )
        }
    }

    fun removeListener(listener: DanceRecognitionSessionModelListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    /**
     * Returns null once closed or while no model is held. Otherwise it invokes the model's
     * retainUsage under the lock, so close cannot clear the model partway through.
     */
    fun getModelCloseable(): Closeable? {
        return synchronized(lock) {
            if (closed) {
                null
            } else {
                acquiredModel?.retainUsage?.invoke()
            }
        }
    }

    fun requestAcquire() {
        val generation = synchronized(lock) {
            // Only a PENDING holder with no earlier request acquires, so a READY or UNAVAILABLE
            // result is final.
            if (acquireScheduled || closed || snapshot.state != DanceRecognitionSessionModelState.PENDING) {
                return
            }
            acquireScheduled = true
            requestGeneration += 1
            requestGeneration
        }
        try {
            workerExecutor.execute {
                val acquired = try {
                    acquireModel()
                } catch (throwable: Throwable) {
                    logMessage(
                        TAG,
                        "action=acquireFailed,error=${throwable.javaClass.simpleName}"
                    )
                    // A throwing acquireModel resolves to UNAVAILABLE, with the exception's class
                    // name in the reason.
                    scheduleDelivery(
                        generation = generation,
                        acquired = null,
                        reason = "modelAcquireException:${throwable.javaClass.simpleName}"
                    )
                    return@execute
                }
                scheduleDelivery(
                    generation = generation,
                    acquired = acquired,
                    reason = if (acquired == null) "modelNotReady" else "ready"
                )
            }
        } catch (throwable: Throwable) {
            // The worker rejected the task, but the holder still resolves to UNAVAILABLE through
            // the callback executor.
            scheduleDelivery(
                generation = generation,
                acquired = null,
                reason = "modelAcquireScheduleException:${throwable.javaClass.simpleName}"
            )
        }
    }

    override fun close() {
        val pendingLease = synchronized(lock) {
            if (closed) {
                return
            }
            closed = true
            // Invalidates any in-flight request, so applyResult discards its result and closes its
            // lease.
            requestGeneration += 1
            // Listeners are cleared before RELEASED is set, so none of them is told about the
            // release.
            listeners.clear()
            snapshot = DanceRecognitionSessionModelSnapshot(
                state = DanceRecognitionSessionModelState.RELEASED,
                reason = "sessionReleased"
            )
            // Hands back the held model while clearing the field, so its lease is closed once,
            // outside the lock.
            acquiredModel.also {
                acquiredModel = null
            }
        }
        pendingLease?.lease?.close()
        // An injected worker belongs to the caller and is left running.
        if (ownsWorkerExecutor) {
            (workerExecutor as? ExecutorService)?.shutdownNow()
        }
        logMessage(TAG, "action=release")
    }

    private fun scheduleDelivery(
        generation: Long,
        acquired: DanceRecognitionAcquiredModel?,
        reason: String
    ) {
        try {
            callbackExecutor.execute {
                applyResult(generation, acquired, reason)
            }
        } catch (throwable: Throwable) {
            // applyResult will never run for this result, so the lease is closed here rather than
            // left open.
            acquired?.lease?.close()
            // Only the snapshot changes here; no listener is called, because the callback executor
            // has just refused work.
            publishUnavailable(
                generation = generation,
                reason = "modelCallbackScheduleException:${throwable.javaClass.simpleName}"
            )
            logMessage(
                TAG,
                "action=callbackRejected,error=${throwable.javaClass.simpleName}"
            )
        }
    }

    private fun applyResult(
        generation: Long,
        acquired: DanceRecognitionAcquiredModel?,
        reason: String
    ) {
        val deliveryTarget = synchronized(lock) {
            if (closed || requestGeneration != generation) {
                null
            } else {
                acquiredModel = acquired
                snapshot = if (acquired == null) {
                    DanceRecognitionSessionModelSnapshot(
                        state = DanceRecognitionSessionModelState.UNAVAILABLE,
                        reason = reason
                    )
                } else {
                    DanceRecognitionSessionModelSnapshot(
                        state = DanceRecognitionSessionModelState.READY,
                        version = acquired.version,
                        rootDirectory = acquired.rootDirectory,
                        reason = "ready"
                    )
                }
                // Copies the listeners so that they are notified outside the lock and can add or
                // remove listeners during their callbacks.
                listeners.toList() to snapshot
            }
        }
        // A result from a released session or a superseded request is dropped and its lease closed.
        if (deliveryTarget == null) {
            acquired?.lease?.close()
            return
        }
        // The first component is the copied listener list; here it shadows the snapshot property.
        val (snapshot, currentSnapshot) = deliveryTarget
        snapshot.forEach { listener ->
            notifyListener(listener, currentSnapshot)
        }
        logMessage(
            TAG,
            "action=resolved,state=${currentSnapshot.state},version=${currentSnapshot.version},reason=${currentSnapshot.reason}"
        )
    }

    private fun publishUnavailable(
        generation: Long,
        reason: String
    ) {
        synchronized(lock) {
            if (closed || requestGeneration != generation) {
                return
            }
            snapshot = DanceRecognitionSessionModelSnapshot(
                state = DanceRecognitionSessionModelState.UNAVAILABLE,
                reason = reason
            )
        }
    }

    private fun notifyListener(
        listener: DanceRecognitionSessionModelListener,
        currentSnapshot: DanceRecognitionSessionModelSnapshot
    ) {
        try {
            // A throwing listener is logged and does not stop the others from being notified.
            listener.onSnapshotChanged(currentSnapshot)
        } catch (throwable: Throwable) {
            logMessage(
                TAG,
                "action=listenerFailed,error=${throwable.javaClass.simpleName}"
            )
        }
    }

    private companion object {
        private const val TAG = "DanceRecognitionSessionModel"

        private fun mainThreadExecutor(): Executor {
            val handler = Handler(Looper.getMainLooper())
            return Executor { runnable ->
                if (!handler.post(runnable)) {
                    throw RejectedExecutionException("Main looper rejected dance model callback")
                }
            }
        }

        private fun newWorkerExecutor(): ExecutorService {
            return Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "DanceModelAcquire")
            }
        }
    }
}
