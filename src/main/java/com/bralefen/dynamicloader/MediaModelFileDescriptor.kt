/*
 * One manifest entry: relative path, exact byte size and MD5 hex.
 */
package com.bralefen.dynamicloader

internal data class MediaModelFileDescriptor(
    val path: String,
    val size: Long,
    val md5: String
)
