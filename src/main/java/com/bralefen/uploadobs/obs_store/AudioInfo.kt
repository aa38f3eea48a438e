/*
 * Adds AudioAttr to FileInfo; generated equals compares only audio, not inherited fields.
 */
package com.bralefen.uploadobs.obs_store

data class AudioInfo(
    val audio: AudioAttr
) : FileInfo()
