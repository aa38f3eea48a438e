package com.bralefen.live.dance

import com.bralefen.dynamicloader.MediaModelLease
import java.io.Closeable

data class DanceRecognitionAcquiredModel(
    val lease: Closeable,
    val version: String,
    val rootDirectory: String,
    val retainUsage: () -> Closeable? = { unwrapMediaLease(lease) }
) {
    private companion object {
        // Retains a further usage only when the lease is a media model lease
        private fun unwrapMediaLease(lease: Closeable): MediaModelLease? {
            return (lease as? MediaModelLease)?.retain()
        }
    }
}
