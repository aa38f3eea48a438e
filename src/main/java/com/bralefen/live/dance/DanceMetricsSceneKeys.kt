/*
 * Holds the key names for the scene-info map that DanceMetricsReporter sends; createDefault
 * supplies the standard names, with liveId spelled "liveid".
 */
package com.bralefen.live.dance

data class DanceMetricsSceneKeys(
    val uid: String,
    val liveId: String,
    val version: String,
    val modelVersion: String
) {
    companion object {
        fun createDefault(): DanceMetricsSceneKeys {
            return DanceMetricsSceneKeys(
                uid = "uid",
                liveId = "liveid",
                version = "version",
                modelVersion = "modelVersion"
            )
        }
    }
}
