/*
 * Every field is nullable, so readers must handle missing requestId, provider, config or
 * uploadInfos.
 */
package com.bralefen.uploadobs.obs_store

data class GetUploadResponseInfo(
    val requestId: String?,
    val provider: String?,
    val config: Config?,
    val uploadInfos: List<UploadInfo>?
)
