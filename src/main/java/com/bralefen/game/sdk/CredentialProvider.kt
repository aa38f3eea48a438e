/*
 * Requests a launch-scoped capability credential and answers through a callback with either the
 * value and its expiry or an SdkError.
 */
package com.bralefen.game.sdk

fun interface CredentialProvider {
    fun request(capabilityId: String, gameId: String, launchId: String, callback: Callback)

    interface Callback {
        fun onCredential(value: String, expiresAtEpochSeconds: Long)
        fun onError(error: SdkError)
    }
}
