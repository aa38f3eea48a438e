/*
 * Single-method callback that is handed a response envelope of any data type.
 */
package com.bralefen.core.network

fun interface ApiEnvelopeObserver {
    fun onEnvelope(envelope: ApiEnvelope<*>)
}
