/*
 * One uploaded target: the server-given url and its parsed payload.
 */
package com.bralefen.uploadobs.obs_store

data class ObsUploadFile(
    val url: String? = "",
    val payload: Payload? = null
)
