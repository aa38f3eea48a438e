/*
 * FileInfo subtype carrying the video attributes under the video field.
 */
package com.bralefen.uploadobs.obs_store

data class VideoInfo(val video: VideoAttr) : FileInfo()
