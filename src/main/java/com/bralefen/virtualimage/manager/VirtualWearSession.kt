/*
 * Batches wear requests so that items asked for while an earlier load is still running are applied
 * together. Each call merges its names into requiredNames, queues its apply runnable and restarts
 * the load with the accumulated set. When the load is ready, every queued apply runs in order; on
 * failure, all of them are dropped.
 */
package com.bralefen.virtualimage.manager

import androidx.annotation.MainThread
import com.bralefen.user.UserUtilsLite
import com.bralefen.virtualpreload.VirtualResourceLoader.EditorSession

class VirtualWearSession {
    private val resourceSession = VirtualResourceSession()
    private val pendingApplies = mutableListOf<Runnable>()
    private val requiredNames = linkedSetOf<String>()
    private var currentUid: String? = null

    val hasPending: Boolean get() = pendingApplies.isNotEmpty()

    @MainThread
    fun requestWear(required: Collection<String>, apply: Runnable, failed: Runnable) {
        startWear(null, required, apply, failed)
    }

    @MainThread
    fun requestWearForEditor(
        editorSession: EditorSession,
        required: Collection<String>,
        apply: Runnable,
        failed: Runnable,
    ) {
        startWear(editorSession, required, apply, failed)
    }

    @MainThread
    fun reset() {
        resourceSession.cancel()
        pendingApplies.clear()
        requiredNames.clear()
    }

    @MainThread
    fun release() {
        reset()
        resourceSession.close()
    }

    private fun startWear(
        editorSession: EditorSession?,
        required: Collection<String>,
        apply: Runnable,
        failed: Runnable,
    ) {
        // Pending wears queued under another account are dropped.
        if (currentUid != UserUtilsLite.getUserId()) reset()
        currentUid = UserUtilsLite.getUserId()
        requiredNames.addAll(required)
        pendingApplies.add(apply)
        // A copy, so the requirements lambda works on a fixed list that later clears cannot empty.
        val requiredSnapshot = requiredNames.toList()
        val applyAll = Runnable {
            // Copied and cleared before running, so an apply that requests another wear starts
            // from an empty queue.
            val applies = pendingApplies.toList()
            pendingApplies.clear()
            requiredNames.clear()
            applies.forEach(Runnable::run)
        }
        // Only the failed runnable of the latest call is wired in; applies queued by earlier calls
        // are discarded without their own failed running.
        val fail = Runnable {
            pendingApplies.clear()
            requiredNames.clear()
            failed.run()
        }
        if (editorSession == null) {
            resourceSession.loadRequirements({ VirtualImageResources.expandReplacements(requiredSnapshot) }, applyAll, fail)
        } else {
            resourceSession.loadRequirementsForEditor(
                editorSession,
                { VirtualImageResources.expandReplacements(requiredSnapshot) },
                applyAll,
                fail,
            )
        }
    }
}
