/*
 * Returns the given flag unchanged, as a suspend call.
 */
package com.bralefen.detail.watch.live.biz

private object LiveBizViewModelFlagPass {

    suspend fun invokeWithFlag(flag: Boolean): Boolean {
        return flag
    }
}
