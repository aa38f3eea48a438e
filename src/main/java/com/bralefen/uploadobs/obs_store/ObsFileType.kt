/*
 * Closed set of upload kinds; each picks which file description ObsManager builds.
 */
package com.bralefen.uploadobs.obs_store

sealed class ObsFileType {
    object IMAGE : ObsFileType()
    object AUDIO : ObsFileType()
    object FILE : ObsFileType()
    object LOG : ObsFileType()
    data class VIDEO(val hasAudioChannel: Boolean? = true) : ObsFileType()
}
