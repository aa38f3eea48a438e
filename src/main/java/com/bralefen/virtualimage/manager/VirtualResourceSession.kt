/*
 * Wraps VirtualResourceLoader requests so that only the latest one, made under the same account,
 * reaches the caller's ready or failed runnable. Every public load method funnels into
 * startLoading, which cancels the previous request, bumps a generation counter and guards each
 * callback with isRequestCurrent. cancel ends the current request but allows new ones; close ends
 * it for good. The public methods are annotated @MainThread and the fields are not synchronized.
 */
package com.bralefen.virtualimage.manager

import androidx.annotation.MainThread
import com.engine.logfile.LogManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.virtualpreload.VirtualResourceLoader
import com.bralefen.virtualpreload.VirtualResourceLoader.Callback
import com.bralefen.virtualpreload.VirtualResourceLoader.EditorSession
import com.bralefen.virtualpreload.VirtualResourceLoader.ProgressCallback
import com.bralefen.virtualpreload.VirtualResourceLoader.Request
import com.bralefen.virtualpreload.VirtualResourceLoader.Requirements

class VirtualResourceSession {
    private var request: Request? = null
    /**
     * Incremented on every cancel. A callback whose captured value differs belongs to a superseded
     * request and is ignored, even if the loader still delivers it.
     */
    private var generation = 0L
    /**
     * Set only by close and never cleared; after that, startLoading returns without ever calling
     * ready or failed.
     */
    private var cancelled = false

    @MainThread
    fun cancel() {
        generation++
        request?.cancel()
        request = null
    }

    @MainThread
    fun close() {
        cancelled = true
        cancel()
    }

    @MainThread
    fun loadRequirements(
        requirements: Requirements,
        ready: Runnable,
        failed: Runnable,
    ) {
        startLoading(
            requirementsProvider = requirements,
            ready = ready,
            failed = failed,
            progress = null,
            editorSession = null,
            allResources = false,
        )
    }

    @MainThread
    fun loadRequirementsForEditor(
        editorSession: EditorSession,
        requirements: Requirements,
        ready: Runnable,
        failed: Runnable,
    ) {
        startLoading(
            requirementsProvider = requirements,
            ready = ready,
            failed = failed,
            progress = null,
            editorSession = editorSession,
            allResources = false,
        )
    }

    @MainThread
    fun loadForEditor(
        editorSession: EditorSession,
        ready: Runnable,
        failed: Runnable,
        progress: ProgressCallback,
    ) {
        startLoading(
            requirementsProvider = null,
            ready = ready,
            failed = failed,
            progress = progress,
            editorSession = editorSession,
            allResources = true,
        )
    }

    @MainThread
    fun loadAll(ready: Runnable, failed: Runnable) {
        // Passes neither requirements nor an editor session, so startLoading falls through to
        // VirtualResourceLoader.requestWithCallback.
        startLoading(
            requirementsProvider = null,
            ready = ready,
            failed = failed,
            progress = null,
            editorSession = null,
            allResources = false,
        )
    }

    private fun startLoading(
        requirementsProvider: Requirements?,
        ready: Runnable,
        failed: Runnable,
        progress: ProgressCallback?,
        editorSession: EditorSession?,
        allResources: Boolean,
    ) {
        cancel()
        if (cancelled) return
        val requestGeneration = generation
        // The account is captured now and compared again when each callback arrives.
        val requestAccount = UserUtilsLite.getUserId()
        val callback = object : Callback {
            override fun onReady() {
                if (!isRequestCurrent(requestGeneration, requestAccount, editorSession, failed)) return
                // request is cleared before ready runs, so a new load started from inside ready
                // keeps its own request.
                request = null
                ready.run()
            }

            override fun onError(reason: String) {
                if (!isRequestCurrent(requestGeneration, requestAccount, editorSession, failed)) return
                request = null
                LogManager.getInstance().log(TAG_RESOURCE_SESSION, "resource preparation failed: $reason")
                failed.run()
            }
        }
        val wrappedProgress = progress?.let { callback ->
            object : ProgressCallback {
                override fun onMissing(totalMissing: Int) {
                    if (isRequestCurrent(requestGeneration, requestAccount, editorSession, failed)) {
                        callback.onMissing(totalMissing)
                    }
                }

                override fun onProgress(completed: Int, totalMissing: Int) {
                    if (isRequestCurrent(requestGeneration, requestAccount, editorSession, failed)) {
                        callback.onProgress(completed, totalMissing)
                    }
                }
            }
        }
        // Branches are tried in order: loadForEditor reaches the first, loadRequirementsForEditor
        // the second, loadAll the third and loadRequirements the fourth. In the first branch,
        // checkNotNull throws IllegalStateException if the session or progress wrapper is missing.
        request = when {
            allResources -> checkNotNull(editorSession).requestWithProgress(callback, checkNotNull(wrappedProgress))
            editorSession != null -> editorSession.requestWithRequirements(checkNotNull(requirementsProvider), callback)
            requirementsProvider == null -> VirtualResourceLoader.requestWithCallback(callback)
            wrappedProgress == null -> VirtualResourceLoader.requestPreparation(requirementsProvider, callback)
            else -> VirtualResourceLoader.requestPreparationWithProgress(requirementsProvider, callback, wrappedProgress)
        }
    }

    // A result is stale once the session is closed or a newer request has started; an editor
    // request whose account has changed is cancelled and reported as failed.
    private fun isRequestCurrent(
        requestGeneration: Long,
        requestAccount: String?,
        editorSession: EditorSession?,
        failed: Runnable,
    ): Boolean {
        if (cancelled || generation != requestGeneration) return false
        if (UserUtilsLite.getUserId() == requestAccount) return true
        // A non-editor request under a changed account is dropped silently: neither ready nor
        // failed runs.
        if (editorSession == null) return false
        // cancel bumps generation, so later callbacks from this request fail the first check and
        // failed runs only once for it.
        cancel()
        LogManager.getInstance().log(TAG_RESOURCE_SESSION, "editor account changed; resource request cancelled")
        failed.run()
        return false
    }

    private companion object {
        private const val TAG_RESOURCE_SESSION = "virtual_ResourceSession"
    }
}
