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
    private val rejectActions = HashMap<Runnable, () -> Unit>()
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
            rejectActions[wrapped] = onRejected
            if (active != null) return true
            active = wrapped
        }
        return scheduleNext()
    }

    /**
     * Hands queued tasks to the executor until one is accepted, running the rejection action of
     * each refused one; false when the first task handed over was refused.
     */
    private fun scheduleNext(): Boolean {
        var result = true
        var first = true
        while (true) {
            val next = synchronized(this) {
                active = queue.poll()
                active
            } ?: return result
            try {
                executor.execute(next)
                synchronized(this) { rejectActions.remove(next) }
                return result
            } catch (e: RejectedExecutionException) {
                synchronized(this) { rejectActions.remove(next) }?.invoke()
                if (first) result = false
            }
            first = false
        }
    }
}
