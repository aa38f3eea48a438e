package com.bralefen.video_render.detector

import java.util.concurrent.atomic.AtomicReference

/** SDK callback缺少modelVersion時，沿用最近一次收到的版本。 */
class RecognitionModelVersionCache {
    /**
     * Shared across threads; updateAndGet keeps read-and-replace atomic.
     */
    private val latestModelVersion = AtomicReference<String?>(null)

    fun resolve(callbackVersion: String?): String? {
        val nonBlankVersion = callbackVersion.takeIf { !it.isNullOrBlank() }
        // Example: "m1" returns "m1", then "" or null also return "m1"; before any version, null.
        return latestModelVersion.updateAndGet { nonBlankVersion ?: it }
    }
}
