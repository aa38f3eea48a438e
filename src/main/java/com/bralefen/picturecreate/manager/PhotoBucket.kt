package com.bralefen.picturecreate.manager

/**
 * One media-store folder (bucket) of the gallery: its [bucketId] and [bucketName] as the media
 * store gives them, and its [items], newest first.
 */
class PhotoBucket(
    @JvmField val bucketId: String,
    @JvmField val bucketName: String,
) {
    @JvmField val items: ArrayList<PhotoItem> = ArrayList()
}
