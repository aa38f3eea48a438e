/*
 * Carries a cleanup status string and optional reason to a Completion callback.
 */
package com.bralefen.game.sdk

data class LocalDevelopmentCleanupResult(
    val status: String,
    val reason: String? = null
) {
    fun interface Completion {
        fun complete(result: LocalDevelopmentCleanupResult)
    }
}
