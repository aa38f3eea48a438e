/*
 * Event named syncSEIInfo carrying one layout name under key l, as a new map on every read.
 */
package com.bralefen.base.rn.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

class SyncSEIInfoEvent(private val layoutName: String) : IRNEvent {

    override val eventName: String
        get() = "syncSEIInfo"

    override val arguments: WritableMap
        get() = Arguments.createMap().apply {
            putString("l", layoutName)
        }
}
