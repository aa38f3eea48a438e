/*
 * Holds a single Long time value describing a log file.
 */
package com.bralefen.uploadobs.obs_store

data class LogAttr(
    val time: Long
)
