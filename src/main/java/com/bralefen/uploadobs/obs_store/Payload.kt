/*
 * Parsed target payload; uploadImage reads only thumb from it.
 */
package com.bralefen.uploadobs.obs_store

data class Payload (
    val large: String?,
    val origin: String?,
    val thumb: String?
)
