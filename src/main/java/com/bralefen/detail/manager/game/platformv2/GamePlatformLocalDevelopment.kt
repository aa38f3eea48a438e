/*
 * Clears the game SDK's local development cache and reports the outcome to the caller as one
 * nullable message. clearCache moves the request onto the main thread, requestCacheClear hands it
 * to HJGameSdk, and reportCleanupResult turns the SDK's status and reason into null on success or
 * a string resource otherwise.
 */
package com.bralefen.detail.manager.game.platformv2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bralefen.R
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.LocalDevelopmentCleanupResult
import kotlin.jvm.JvmStatic

object GamePlatformLocalDevelopment {
    fun interface Completion {
        fun onComplete(message: String?)
    }

    @JvmStatic
    fun clearCache(
        context: Context,
        completion: Completion,
    ) {
        // Only the application context is passed on, so the posted request and the SDK callback
        // never reference the caller's own context.
        val applicationContext = context.applicationContext
        val request = Runnable { requestCacheClear(applicationContext, completion) }
        // On the main thread the request runs at once; from any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.run()
        } else {
            Handler(Looper.getMainLooper()).post(request)
        }
    }

    private fun requestCacheClear(
        context: Context,
        completion: Completion,
    ) {
        HJGameSdk.clearLocalDevelopmentCache(context) { result ->
            reportCleanupResult(context, completion, result)
        }
    }

    private fun reportCleanupResult(
        context: Context,
        completion: Completion,
        result: LocalDevelopmentCleanupResult,
    ) {
        // Example: status "busy" gives the busy string; any other non-"cleared" status with reason
        // "delete_failed" gives the delete-failed string, and with any other reason the generic
        // clear-failed string.
        val message =
            when (result.status) {
                "cleared" -> null
                "busy" -> context.getString(R.string.game_platform_local_dev_busy)
                else ->
                    context.getString(
                        if (result.reason == "delete_failed") {
                            R.string.game_platform_local_dev_delete_failed
                        } else {
                            R.string.game_platform_local_dev_clear_failed
                        },
                    )
            }
        completion.onComplete(message)
    }
}
