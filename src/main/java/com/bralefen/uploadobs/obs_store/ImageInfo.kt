/*
 * Adds ImageAttr to FileInfo; copy() resets inherited name, size, md5, extension, path.
 */
package com.bralefen.uploadobs.obs_store

data class ImageInfo(
    val image: ImageAttr
) : FileInfo()
