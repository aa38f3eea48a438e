/*
 * Holds an image's width and height as two integers.
 */
package com.bralefen.uploadobs.obs_store

data class ImageAttr(
    val width: Int,
    val height: Int
)
