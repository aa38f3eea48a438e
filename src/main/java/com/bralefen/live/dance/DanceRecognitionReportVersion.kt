/*
 * Caches the app version name, trimmed, and computes it once on first access under a lock.
 */
package com.bralefen.live.dance

import com.bralefen.env.AppEnvLite

object DanceRecognitionReportVersion {
    val version: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        loadVersion()
    }

    private fun loadVersion(): String {
        // A null version or a thrown exception yields an empty string.
        return try {
            AppEnvLite.getVersionName()?.trim().orEmpty()
        } catch (e: Exception) {
            ""
        }
    }
}
