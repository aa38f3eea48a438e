/*
 * Allows only one native game load at a time and tracks it until the game is torn down. createGame
 * refuses to start while the last load is unfinished or has failed, and reports SUD_NATIVE_BUSY
 * instead. Otherwise it builds a Load, which wraps the listener in a decorator, runs the caller's
 * loader and returns the game. reset releases the current load. The load's completion deferred
 * finishes once the loader has returned and either there is no game or the destroyed callback has
 * run on the main thread. A throwing loader or destroy call fails it with
 * SUD_NATIVE_RELEASE_FAILED.
 */
package com.bralefen.detail.sud

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.logMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGDecorator
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGListener
import tech.renlefen.mgp.core.ISudFSTAPP

@StabilityInferred(parameters = 0)
internal class SudGameNativeLifecycle(
    private val dispatchToMain: (() -> Unit) -> Unit,
    private val reportFailure: (String) -> Unit
) {
    companion object {
        private const val LOG_TAG = "GamePlatformV2"

        @JvmStatic
        fun create(): SudGameNativeLifecycle {
            // Bound to the main looper so that postOnMain can tell whether the caller is already
            // on the main thread.
            val handler = Handler(Looper.getMainLooper())
            return SudGameNativeLifecycle(
                dispatchToMain = { action -> postOnMain(handler, action) },
                reportFailure = { code -> logFailure(code) }
            )
        }

        private fun postOnMain(handler: Handler, action: () -> Unit) {
            // On the main thread the action runs synchronously, so its effects are visible before
            // the caller continues; from other threads it is queued.
            if (Looper.myLooper() == handler.looper) {
                action()
            } else {
                handler.post(action)
            }
        }

        private fun logFailure(code: String) {
            logMessage(LOG_TAG, "failure=$code")
        }
    }

    /**
     * Grows by one on each reset and is exposed only through currentResetCount.
     */
    private var resetCount = 0L
    /**
     * The most recent Load; nothing here sets it back to null, so isIdle and getCompletion always
     * describe the last load started.
     */
    private var load: Load? = null

    /**
     * If the loader is still running, release only marks the load released, and start applies the
     * teardown once the loader returns.
     */
    fun reset() {
        resetCount += 1
        load?.release()
    }

    val currentResetCount: Long
        get() = resetCount

    // A new load may only start once the previous one has completed without failure
    val isIdle: Boolean
        get() = load
            ?.completion
            ?.let { it.isCompleted && !it.isCancelled }
            ?: true

    /**
     * The new Load is stored before start runs, so a reset made while the loader runs reaches this
     * load.
     */
    fun createGame(
        listener: SudFSMMGListener,
        loader: (SudFSMMGDecorator) -> ISudFSTAPP?
    ): ISudFSTAPP? {
        if (!isIdle) {
            reportFailure("SUD_NATIVE_BUSY")
            return null
        }
        return Load(dispatchToMain, reportFailure)
            .also { load = it }
            .start(listener, loader)
    }

    /**
     * Before any load exists, this returns an already completed deferred, so awaiting it returns
     * at once.
     */
    fun getCompletion(): Deferred<Unit> = load?.completion ?: CompletableDeferred(Unit)

    private class Load(
        private val dispatchToMain: (() -> Unit) -> Unit,
        private val reportFailure: (String) -> Unit
    ) {
        // Completed normally by completeIfDone or exceptionally by reportReleaseFailure; whichever
        // comes first wins.
        val completion = CompletableDeferred<Unit>()

        private var listener: SudFSMMGListener? = null
        private var game: ISudFSTAPP? = null
        private var released = false
        private var loaderFinished = false
        // Ensures the loaded game's destroyMG is called at most once.
        private var destroyInvoked = false
        private var destroyed = false
        // Set while the listener's onGameDestroyed runs, so a release triggered from inside it
        // cannot complete the load early.
        private var inDestroyCallback = false

        // The destroyed signal is moved to the main thread, so notifyGameDestroyed and its flags
        // are only updated there.
        private val decorator = object : SudFSMMGDecorator() {
            override fun onGameDestroyed() {
                dispatchToMain { notifyGameDestroyed() }
            }
        }

        fun start(
            listener: SudFSMMGListener,
            loader: (SudFSMMGDecorator) -> ISudFSTAPP?
        ): ISudFSTAPP? {
            this.listener = listener
            decorator.setSudFSMMGListener(listener)
            try {
                // A RuntimeException or LinkageError from the loader becomes a null game and fails
                // completion. A CancellationException also fails completion but is rethrown.
                game = try {
                    loader(decorator)
                } catch (cancellation: CancellationException) {
                    reportReleaseFailure()
                    throw cancellation
                } catch (_: RuntimeException) {
                    reportReleaseFailure()
                    null
                } catch (_: LinkageError) {
                    reportReleaseFailure()
                    null
                }
                // This must be set before the pending release is applied, because release only
                // destroys a game once loaderFinished is true.
                loaderFinished = true
                if (released) {
                    release()
                }
                completeIfDone()
                // The game is withheld when it was released or destroyed during loading, or when
                // completion was cancelled.
                return if (released ||
                    destroyed ||
                    completion.isCancelled
                ) {
                    null
                } else {
                    game
                }
            } finally {
                // The loader threw: still mark it finished and apply a pending release
                if (!loaderFinished) {
                    loaderFinished = true
                    if (released) {
                        release()
                    }
                    completeIfDone()
                }
            }
        }

        // Repeated destroyed callbacks are ignored. The listener is detached in finally so that it
        // is dropped even if its callback throws.
        private fun notifyGameDestroyed() {
            if (destroyed) {
                return
            }
            destroyed = true
            inDestroyCallback = true
            try {
                listener?.onGameDestroyed()
            } finally {
                listener = null
                decorator.setSudFSMMGListener(null)
                decorator.destroyMG()
                inDestroyCallback = false
                completeIfDone()
            }
        }

        // Can be called more than once; each call detaches the listener and destroys the decorator
        // again, but the game's own destroyMG runs only the first time.
        fun release() {
            released = true
            decorator.setSudFSMMGListener(null)
            decorator.destroyMG()
            game?.let { loadedGame ->
                if (loaderFinished && !destroyInvoked && !destroyed) {
                    destroyInvoked = true
                    try {
                        loadedGame.destroyMG()
                    } catch (cancellation: CancellationException) {
                        reportReleaseFailure()
                        throw cancellation
                    } catch (_: RuntimeException) {
                        reportReleaseFailure()
                    } catch (_: LinkageError) {
                        reportReleaseFailure()
                    }
                }
            }
            completeIfDone()
        }

        // Example: the loader returns a game, so nothing completes until onGameDestroyed sets
        // destroyed. If the loader returns null, the load completes right after the loader.
        private fun completeIfDone() {
            if (loaderFinished && !inDestroyCallback && (game == null || destroyed)) {
                game = null
                listener = null
                decorator.setSudFSMMGListener(null)
                completion.complete(Unit)
            }
        }

        // completeExceptionally returns false once completion is done, so the failure is reported
        // at most once and never after a normal completion.
        private fun reportReleaseFailure() {
            listener = null
            decorator.setSudFSMMGListener(null)
            if (completion.completeExceptionally(ReleaseFailure())) {
                reportFailure("SUD_NATIVE_RELEASE_FAILED")
            }
        }
    }

    private class ReleaseFailure : IllegalStateException("SUD_NATIVE_RELEASE_FAILED")
}
