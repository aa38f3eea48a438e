package com.bralefen.dynamicpublish.utils

import android.net.Uri
import com.bralefen.env.AppEnvLite
import java.io.File

/** Where pictures picked for publishing are copied before they are uploaded. */
object PictureUtils {

    /**
     * The path that PhotoItem.getCopyFile copies this picture to: a file in the cache's photo_copy
     * folder, named after the uri's last segment (the media-store id), so one picture keeps one
     * copy.
     */
    @JvmStatic
    fun getCopyPath(uri: Uri?): String {
        val dir = File(AppEnvLite.getContext().cacheDir, "photo_copy")
        val name = uri?.lastPathSegment ?: "picture_" + System.currentTimeMillis()
        return File(dir, name.replace('/', '_')).path
    }

    /**
     * Copies the picture of [uri] to its [getCopyPath] and gives that path, or null when it can't
     * be read.
     */
    @JvmStatic
    fun copyImage(uri: Uri?): String? {
        if (uri == null) return null
        val target = File(getCopyPath(uri))
        return try {
            target.parentFile?.mkdirs()
            val input = AppEnvLite.getContext().contentResolver.openInputStream(uri) ?: return null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            target.path
        } catch (e: Exception) {
            null
        }
    }
}
