/*
 * Groups access key, secret key, security token and endpoint, as nested in GetUploadResponseInfo.
 */
package com.bralefen.uploadobs.obs_store

data class Config(
    val accessKey: String,
    val endpoint: String,
    val secretKey: String,
    val securityToken: String
)
