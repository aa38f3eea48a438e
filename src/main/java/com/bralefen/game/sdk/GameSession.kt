/*
 * Host-facing handle for one running game that exposes its View, lifecycle calls, platform events
 * and JSON configuration; closing it delegates to destroy().
 */
package com.bralefen.game.sdk

import android.view.View
import org.json.JSONException

interface GameSession : AutoCloseable {
    val view: View

    fun load()

    fun pause()

    fun resume()

    fun sendPlatformEvent(event: String, payloadJson: String)

    @Throws(JSONException::class)
    fun configurePlatform(optionsJson: String)

    override fun close() {
        destroy()
    }

    fun destroy()

    fun destroy(onReleased: Runnable?)
}
