package com.bralefen.dynamicavatar.editor.timeline

import android.net.Uri

/**
 * Source of timeline frames for a video URI.
 */
interface TimelineFrameRetriever {
    fun setSource(sourceUri: Uri)

    /**
     * timeUs is in microseconds. The caller then owns any returned handle until it recycles or
     * saves it.
     */
    fun getFrame(timeUs: Long, option: Int): TimelineFrameBitmapHandle?

    fun release()
}
