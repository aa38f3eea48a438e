/*
 * Holds the five identifying strings of a metrics scene as an immutable value, and createDefault
 * fills each one with a fixed literal.
 */
package com.bralefen.live.hard.song

data class SongMetricsSceneKeys(
    val uid: String,
    val liveId: String,
    val version: String,
    val business: String,
    val modelVersion: String)
{
    companion object {
        /**
         * 统一使用占位值
         */
        fun createDefault(): SongMetricsSceneKeys {
            // Each call builds a new instance, and data-class equality makes any two of them
            // equal.
            return SongMetricsSceneKeys(
                uid = "uid",
                liveId = "liveid",
                version = "version",
                business = "business",
                modelVersion = "modelVersion")
        }
    }
}
