/*
 * Adds LogAttr to FileInfo; generated equals and hashCode ignore the inherited fields.
 */
package com.bralefen.uploadobs.obs_store

data class LogInfo(
    val log: LogAttr
) : FileInfo()
