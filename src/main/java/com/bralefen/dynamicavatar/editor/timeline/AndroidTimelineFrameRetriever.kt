/*
 * Adapts MediaMetadataRetriever to TimelineFrameRetriever. Callers set the source before
 * requesting frames and call release when they are done, which frees the native retriever.
 */
package com.bralefen.dynamicavatar.editor.timeline

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

internal class AndroidTimelineFrameRetriever(
    private val context: Context,
    private val retriever: MediaMetadataRetriever = MediaMetadataRetriever(),
) : TimelineFrameRetriever {
    override fun setSource(sourceUri: Uri) {
        retriever.setDataSource(context, sourceUri)
    }

    override fun getFrame(
        timeUs: Long,
        option: Int,
    ): TimelineFrameBitmapHandle? {
        // The time is given in microseconds, and the option is passed straight through to
        // getFrameAtTime as its seek mode. A null frame is returned as null without being wrapped.
        val bitmap = retriever.getFrameAtTime(timeUs, option) ?: return null
        return AndroidTimelineFrameBitmapHandle(bitmap)
    }

    override fun release() {
        retriever.release()
    }
}
