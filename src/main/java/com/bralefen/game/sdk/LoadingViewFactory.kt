/*
 * Supplies a custom loading screen: create builds a Controller whose view is re-rendered with each
 * ContentState, byte progress, error and optional retry.
 */
package com.bralefen.game.sdk

import android.content.Context
import android.view.View

fun interface LoadingViewFactory {
    fun create(context: Context): Controller

    interface Controller {
        val view: View
        fun render(
            state: ContentState,
            completedBytes: Long,
            totalBytes: Long,
            error: SdkError?,
            retry: Runnable?
        )
    }
}
