package com.bralefen.me.picwall

/**
 * One picture to upload: the storage folder (scene) the caller names, e.g. "avatar" or
 * "live-cover", and the local file.
 */
data class UploadParams(val scene: String, val filePath: String?)
