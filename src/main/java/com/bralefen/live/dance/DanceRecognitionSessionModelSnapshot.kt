/*
 * Immutable state report; version and rootDirectory stay empty unless READY.
 */
package com.bralefen.live.dance

data class DanceRecognitionSessionModelSnapshot(
    val state: DanceRecognitionSessionModelState,
    val version: String = "",
    val rootDirectory: String = "",
    val reason: String
)
