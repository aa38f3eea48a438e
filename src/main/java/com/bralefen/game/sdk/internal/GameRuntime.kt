/*
 * Sets the contract between the SDK and a game runtime: a Factory builds one for a host Activity
 * and a launch string, the SDK drives it, and it reports back through Listener.
 */
package com.bralefen.game.sdk.internal

import android.app.Activity
import android.view.View

import com.bralefen.game.sdk.SdkError

import org.json.JSONException

internal interface GameRuntime {
    interface Factory {
        @Throws(JSONException::class)
        fun create(host: Activity, launch: String, listener: Listener): GameRuntime
    }

    interface Listener {
        fun onReady()
        fun onMessage(json: String)
        fun onError(error: SdkError)
        fun onClosed()
    }

    fun getView(): View
    fun start()
    fun setPaused(paused: Boolean)
    @Throws(JSONException::class)
    fun dispatchMessage(json: String)
    @Throws(JSONException::class)
    fun release()
}
