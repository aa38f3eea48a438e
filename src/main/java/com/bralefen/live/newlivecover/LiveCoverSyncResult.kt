/*
 * Result of a successful sync, carrying the cover data the server returned.
 */
package com.bralefen.live.newlivecover

data class LiveCoverSyncResult(
    val success: Boolean,
    val response: LiveCoverData
)
