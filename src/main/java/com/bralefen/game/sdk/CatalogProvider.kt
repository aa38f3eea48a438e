/*
 * Fetches catalog bytes from a URI under a byte cap; the Cancelable subtype adds an overload that
 * also takes a CancellationSignal.
 */
package com.bralefen.game.sdk

import java.io.IOException
import java.net.URI

fun interface CatalogProvider {
    @Throws(IOException::class)
    fun load(uri: URI, maximumBytes: Int): ByteArray

    interface Cancelable : CatalogProvider {
        @Throws(IOException::class)
        fun load(uri: URI, maximumBytes: Int, cancellation: CancellationSignal): ByteArray
    }
}
