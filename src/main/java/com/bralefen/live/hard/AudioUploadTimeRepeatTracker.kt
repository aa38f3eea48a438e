/*
 * Reports whether each upload time equals the one passed just before it, and the first call always
 * returns false.
 */
package com.bralefen.live.hard

class AudioUploadTimeRepeatTracker {

    private var lastUploadTime: Long? = null

    fun checkRepeat(uploadTime: Long): Boolean {
        val isRepeat = lastUploadTime?.let { it == uploadTime } ?: false
        lastUploadTime = uploadTime
        return isRepeat
    }
}
