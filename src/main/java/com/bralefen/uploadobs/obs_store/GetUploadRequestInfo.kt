/*
 * Bundles appId, userId, scene, unInitStorageSdkNames and a FileInfo list accepting any subclass.
 */
package com.bralefen.uploadobs.obs_store

data class GetUploadRequestInfo(
    val appId: String,
    val userId: String,
    val scene: String,
    val unInitStorageSdkNames: List<String>,
    val file: List<FileInfo>
)
