/*
 * Returns its Boolean argument unchanged, and is used as the predicate when waiting on the close
 * flag.
 */
package com.bralefen.detail.watch.live

class LiveCloseFlagLambda {
    suspend fun invokeBoolean(value: Boolean): Boolean {
        return value
    }
}
