/*
 * Value key built from a uid, a media key and three mode flags; data class equality and hashing
 * cover all five.
 */
package com.bralefen.detail.watch.live.core

data class WatchRenderKey(
    private val uid: String,
    private val dyMediaInfo: DyMediaInfoKey,
    private val isCloudGame: Boolean,
    private val isLinking : Boolean,
    private val isRTC : Boolean
)
