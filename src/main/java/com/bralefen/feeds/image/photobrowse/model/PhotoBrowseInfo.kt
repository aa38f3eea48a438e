package com.bralefen.feeds.image.photobrowse.model

import android.graphics.Rect

/**
 * What a photo browser shows: the pictures' addresses, the on-screen bounds each one opens from
 * and the one to start at.
 */
class PhotoBrowseInfo private constructor(
    val photoUrls: List<String>,
    val viewLocalRects: List<Rect>,
    val currentPhotoIndex: Int
) {
    companion object {
        /** A null list browses nothing; the start index is kept inside the list. */
        @JvmStatic
        fun create(photoUrls: ArrayList<String>?, viewLocalRects: ArrayList<Rect>?, currentPhotoIndex: Int): PhotoBrowseInfo {
            val urls = photoUrls ?: arrayListOf()
            return PhotoBrowseInfo(urls, viewLocalRects ?: arrayListOf(),
                currentPhotoIndex.coerceIn(0, (urls.size - 1).coerceAtLeast(0)))
        }
    }
}
