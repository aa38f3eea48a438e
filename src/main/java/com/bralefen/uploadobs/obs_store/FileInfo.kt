/*
 * Base file description whose mutable fields default to empty strings or zero.
 */
package com.bralefen.uploadobs.obs_store

open class FileInfo(
    var name: String = "",
    var size: Long = 0L,
    var md5: String = "",
    var extension: String = "",
    var filePath: String = ""
)
