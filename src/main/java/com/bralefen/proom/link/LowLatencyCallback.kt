/*
 * Callbacks for a low-latency attempt starting and finishing, with an optional join room id.
 */
package com.bralefen.proom.link

interface LowLatencyCallback {
    fun onLowLatencyStart()

    fun onLowLatencyResult(successed: Boolean, joinRoomId: String?)
}
