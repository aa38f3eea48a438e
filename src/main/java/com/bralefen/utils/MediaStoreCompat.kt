package com.bralefen.utils

import android.os.Build

/**
 * Saves files to the shared gallery and looks them up there, by the gallery folder each kind of
 * media belongs in. From Android Q on it goes through the MediaStore (MediaStoreMediaApi).
 */
object MediaStoreCompat {
    /** The gallery folder a file goes in. */
    enum class DIR_TYPE {
        PICTURE, ALBUM, CAMERA, VIDEO, HJGalleryPhoto, HJGalleryVideo
    }

    private val api: MediaStoreBaseApi? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStoreMediaApi() else null
    }

    /** Copies the image file at [path] into the gallery folder [dirType] as [fileName]. */
    fun insertImage(path: String, dirType: DIR_TYPE, fileName: String) {
        api?.copyFileToMedia(path, dirType, fileName)
    }

    /** Copies the file at [path] into the gallery folder [dirType] as [displayName]. */
    fun saveToMediaStore(path: String, dirType: DIR_TYPE, displayName: String) {
        api?.copyFileToMedia(path, dirType, displayName)
    }

    /** True when the gallery folder [dirType] holds an entry named [displayName]. */
    fun existsInMediaStore(dirType: DIR_TYPE, displayName: String): Boolean {
        return api?.hasMedia(dirType, displayName) ?: false
    }
}
