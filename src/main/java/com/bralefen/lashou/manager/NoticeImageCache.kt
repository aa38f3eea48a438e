package com.bralefen.lashou.manager

import android.graphics.BitmapFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The on-disk cache of the images that notice animations put into their PAG slots: one file per
 * key in a cache folder. Callers hold [getLock] of a key while they look it up or publish to it.
 */
object NoticeImageCache {

    private val locks = ConcurrentHashMap<String, Any>()

    private fun entry(directory: String, key: String) = File(directory, key)

    /** The same lock object for the same folder and key, for as long as the process runs. */
    @JvmStatic
    fun getLock(directory: String, key: String): Any =
        locks.getOrPut(entry(directory, key).absolutePath) { Any() }

    /** The cached file of the key, or null when there is none or it is empty. */
    @JvmStatic
    fun getCachedFile(directory: String, key: String): File? {
        val file = entry(directory, key)
        return if (file.isFile && file.length() > 0) file else null
    }

    /**
     * Puts a downloaded file under the key, replacing what was there, and returns the cached file.
     * A file that is not a decodable image is deleted and null is returned (the cache keeps its
     * old entry).
     */
    @JvmStatic
    fun publish(directory: String, key: String, downloaded: File): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(downloaded.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            downloaded.delete()
            return null
        }
        val target = entry(directory, key)
        if (downloaded.absolutePath == target.absolutePath) {
            return target
        }
        target.parentFile?.mkdirs()
        if (target.exists() && !target.delete()) {
            downloaded.delete()
            return null
        }
        if (!downloaded.renameTo(target)) {
            downloaded.copyTo(target, overwrite = true)
            downloaded.delete()
        }
        return target
    }
}
