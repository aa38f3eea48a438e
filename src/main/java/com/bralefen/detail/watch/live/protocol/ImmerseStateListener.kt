/*
 * Declares one query that reports whether the implementer is in immersive mode now.
 */
package com.bralefen.detail.watch.live.protocol

interface ImmerseStateListener {
    fun isImmersive(): Boolean
}
