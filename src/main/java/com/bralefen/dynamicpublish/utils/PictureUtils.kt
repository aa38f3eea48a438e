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
}
