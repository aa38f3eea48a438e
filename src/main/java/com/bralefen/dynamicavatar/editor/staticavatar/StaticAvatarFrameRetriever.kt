/*
 * Abstracts frame access: set a source, read duration in milliseconds, fetch frames by microsecond
 * time, release.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.net.Uri

internal interface StaticAvatarFrameRetriever {
    fun setDataSource(outputVideoUri: Uri)

    fun extractDurationMs(): Long?

    fun getFrameAt(timeUs: Long, option: Int): StaticAvatarBitmapHandle?

    fun release()
}
