/*
 * Follow-state change for one user, sent to React Native under the name followStatusChange.
 */
package com.bralefen.base.rn.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

class RNFollowEvent(
    private val uid: String,
    private val isFollow: Boolean
) : IRNEvent {
    override val eventName: String
        get() = "followStatusChange"
    override val arguments: WritableMap
        get() = Arguments.createMap().apply {
            putString("uid", uid)
            putBoolean("isFollow", isFollow)
        }
}
