/*
 * Ignores the given flag and always returns true.
 */
package com.bralefen.detail.watch.live

class PrepareRenderFlag {

    suspend fun invokeWithFlag(flag: Boolean): Boolean {
        return true
    }
}
