/*
 * Process-wide entry point that holds one SDK configuration, hands out at most one game session at
 * a time, and runs local development cache cleanup on a background thread. Every public mutator is
 * synchronized on the companion and must run on the main thread. createSession stores a fresh
 * identity token in activeSession and gives the session a release callback that clears the slot
 * only if that token still matches. Cleanup sets cleanupPending, which blocks new sessions; repeat
 * callers are queued, and all of them receive a single result back on the main looper.
 */
package com.bralefen.game.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bralefen.game.sdk.internal.GameSessionImpl
import com.bralefen.game.sdk.internal.PlatformLocalDelivery
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class HJGameSdk private constructor() {
    /**
     * Pairs the application with the config it was initialized with; initialize compares both on
     * later calls.
     */
    private class ProcessConfig(val application: Application, val config: SdkConfig)

    companion object {
        private const val SDK_VERSION = "0.4.1"

        private var processConfig: ProcessConfig? = null

        /** Identity token of the live session; cleared only by that session's release callback. */
        private var activeSession: Any? = null
        /**
         * True from cleanup start until notifyCompletions runs; createSession refuses while it is
         * set.
         */
        private var cleanupPending = false

        /** Non-null while a USB cleanup is running; later callers are queued here. */
        private var pendingCleanupCompletions: MutableList<LocalDevelopmentCleanupResult.Completion>? = null

        @Synchronized
        @Throws(IOException::class)
        @JvmStatic
        fun enableLocalDevelopment(context: Context) {
            requireMainThread()
            // The USB root must be enabled before processConfig exists, so this has to be called
            // before initialize or ensureInitialized.
            check(processConfig == null) { "Enable USB before SDK initialization" }
            PlatformLocalDelivery.enableUsbRoot(context.applicationContext)
        }

        @Synchronized
        @JvmStatic
        fun ensureInitialized(application: Application) {
            requireMainThread()
            // The first call initializes with a default config; a later call with a different
            // Application fails the require.
            if (processConfig == null) initialize(application, SdkConfig.Builder().build())
            else require(processConfig!!.application === application)
        }

        @Synchronized
        @JvmStatic
        fun initialize(application: Application, config: SdkConfig) {
            requireMainThread()
            val existing = processConfig
            if (existing != null) {
                // SdkConfig does not override equals, so a repeat call passes only with the same
                // Application and the same config instance; anything else throws
                // ALREADY_INITIALIZED.
                if (existing.application !== application || existing.config != config) {
                    throw SdkError(SdkError.Code.ALREADY_INITIALIZED, "HJGameSDK is already initialized")
                }
                return
            }
            processConfig = ProcessConfig(application, config)
        }

        @Synchronized
        @JvmStatic
        fun clearLocalDevelopmentCache(
            context: Context,
            completion: LocalDevelopmentCleanupResult.Completion
        ) {
            requireMainThread()
            val existing = pendingCleanupCompletions
            // A cleanup is already running, so this caller is queued to receive that run's result.
            if (existing != null) {
                existing.add(completion)
                return
            }
            val applicationContext = context.applicationContext
            val needsCleanup = try {
                PlatformLocalDelivery.hasLocalState(applicationContext)
            } catch (cause: Exception) {
                completion.complete(
                    LocalDevelopmentCleanupResult(
                        status = "failed",
                        reason = "mode_write_failed"
                    )
                )
                return
            }
            // Nothing to clear: the completion runs immediately, synchronously on the calling
            // thread.
            if (!needsCleanup) {
                completion.complete(LocalDevelopmentCleanupResult(status = "cleared"))
                return
            }
            val completions = mutableListOf(completion)
            pendingCleanupCompletions = completions
            cleanupPending = true
            // Whether a session is live when cleanup starts is passed to the reset as busy.
            val closeSession = activeSession != null
            Thread({ runUsbCleanup(applicationContext, closeSession) }, "hjgame-usb-cleanup").apply {
                // A daemon thread does not keep the JVM alive at exit.
                isDaemon = true
                start()
            }
        }

        @Synchronized
        @JvmStatic
        fun createSession(
            host: Activity,
            request: GameRequest,
            listener: SessionListener
        ): GameSession {
            requireMainThread()
            val config = processConfig
                ?: throw SdkError(SdkError.Code.NOT_INITIALIZED, "Initialize HJGameSDK first")
            // Only one session may exist at a time, and none while cleanup runs.
            if (activeSession != null || cleanupPending) {
                throw SdkError(
                    SdkError.Code.SESSION_BUSY,
                    "Previous game session or USB maintenance has not completed"
                )
            }
            require(host.application === config.application && !host.isDestroyed) {
                "Invalid game host Activity"
            }
            // A fresh token per session lets onSessionReleased ignore a release that arrives after
            // the slot has moved on to a different session.
            val owner = Any()
            activeSession = owner
            return try {
                GameSessionImpl(
                    context = config.application,
                    host = host,
                    request = request,
                    listener = listener,
                    config = config.config,
                    onReleased = { onSessionReleased(owner) }
                )
            } catch (error: Throwable) {
                // Frees the slot when construction fails, so later createSession calls are not
                // blocked.
                activeSession = null
                throw error
            }
        }

        @Synchronized
        private fun onSessionReleased(owner: Any) {
            if (activeSession === owner) activeSession = null
        }

        /**
         * Runs off the main thread. Any exception becomes failed with mode_write_failed, and the
         * result is posted to the main looper so completions run there.
         */
        private fun runUsbCleanup(context: Context, closeActiveSession: Boolean) {
            val result = try {
                PlatformLocalDelivery.resetLocalDevelopment(
                    context = context,
                    busy = closeActiveSession
                )
            } catch (_: Exception) {
                LocalDevelopmentCleanupResult(status = "failed", reason = "mode_write_failed")
            }
            Handler(Looper.getMainLooper()).post {
                Companion.notifyCompletions(result)
            }
        }

        private fun notifyCompletions(result: LocalDevelopmentCleanupResult) {
            // The queue is copied and cleared, and cleanupPending reset, before callbacks run; a
            // completion that starts another cleanup or a session therefore begins fresh instead
            // of joining this finished run.
            val completions = (pendingCleanupCompletions ?: emptyList()).toList()
            pendingCleanupCompletions = null
            cleanupPending = false
            for (completion in completions) completion.complete(result)
        }

        @JvmStatic
        fun sdkVersion(): String = SDK_VERSION

        @JvmStatic
        @Throws(JSONException::class)
        fun runtimeInfoJSON(): String =
            JSONObject()
                .put("platform", "android")
                .put("sdkVersion", SDK_VERSION)
                .toString()

        @JvmStatic
        fun requireMainThread() {
            // Compares loopers, so any other thread throws WRONG_THREAD, including a plain thread
            // whose myLooper() is null.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw SdkError(
                    SdkError.Code.WRONG_THREAD,
                    "Game session API requires the main thread"
                )
            }
        }
    }
}
