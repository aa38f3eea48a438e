/*
 * Returns the given flag unchanged and does no other work.
 */
package com.bralefen.detail.watch.live

class LiveStreamChangedFlag {

    suspend fun invokeWithFlag(flag: Boolean): Boolean {
        return flag
    }
}
