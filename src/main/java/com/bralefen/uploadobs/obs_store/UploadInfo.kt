/*
 * One upload target; payload stays raw JSON until the put step.
 */
package com.bralefen.uploadobs.obs_store

data class UploadInfo (
    val bucketName: String?,
    val objectName: String?,
    val url:String?,
    val payload: String?
)
