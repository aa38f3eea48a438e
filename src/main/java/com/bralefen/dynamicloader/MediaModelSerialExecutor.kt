package com.bralefen.dynamicloader

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/**
 * Runs the tasks of one model one after another, in the order submitted, on the shared executor,
 * so two syncs or cleanups of the same model never overlap. A task the executor refuses is
 * dropped: its rejection action runs and submit returns false.
 */
internal class MediaModelSerialExecutor(private val executor: Executor) {
    private val queue = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    fun submit(task: () -> Unit, onRejected: () -> Unit): Boolean {
        val wrapped = Runnable {
            try {
                task()
            } finally {
                scheduleNext()
            }
        }
        synchronized(this) {
            queue.offer(wrapped)
            if (active != null) return true
        }
        return if (scheduleNext()) {
            true
        } else {
            onRejected()
            false
        }
    }

    /** Hands the next queued task to the executor; false when the executor refused it. */
    private fun scheduleNext(): Boolean {
        val next = synchronized(this) {
            active = queue.poll()
            active
        } ?: return true
        return try {
            executor.execute(next)
            true
        } catch (e: RejectedExecutionException) {
            synchronized(this) {
                if (active === next) active = null
            }
            false
        }
    }
}
