package com.bralefen.video_render.detector

import java.io.Closeable

/**
 * What the dance and singing detection share: the listener of dance results, a dance result
 * (probabilities of dancing, sitting up, sitting more and standing, the final decision, the kind
 * of detection and the model version), and closing of model handles that may fail quietly.
 */
object DanceDetector {

    fun interface Listener {
        fun onResult(result: Result?)

        /** The detector's state (0 off, 1 loading, 2 ready, 3 error) and its error code. */
        fun onStateChanged(state: Int, errorCode: Int) {}
    }

    data class Result(
        val probDance: Float,
        val probSitUpper: Float,
        val probSitMore: Float,
        val probStand: Float,
        val finalResult: Int,
        val detectType: Long,
        val modelVersion: String?,
    )

    /** Closes closeable if there is one; a failure to close is ignored. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
