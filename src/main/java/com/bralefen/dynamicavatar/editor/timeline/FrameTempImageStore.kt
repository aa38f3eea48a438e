/*
 * Maps cache keys to JPEG files in a per-session folder under the app cache dir; the session id
 * defaults to a timestamp. getFileForKey creates the folder on demand, and getCachedFile returns
 * the file only when it holds data.
 */
package com.bralefen.dynamicavatar.editor.timeline

import android.content.Context
import java.io.File

class FrameTempImageStore(
    context: Context,
    sessionId: String = "session-${System.currentTimeMillis()}",
    rootDirectory: File? = null,
) {
    private val directory: File = rootDirectory ?: File(
        context.applicationContext.cacheDir,
        "dynamic-avatar-editor/frames/$sessionId"
    )

    fun getCachedFile(key: FrameExtractionCacheKey): File? {
        // A zero-length file counts as a miss, so that frame is extracted again.
        return getFileForKey(key).takeIf { file ->
            file.exists() && file.length() > 0L
        }
    }

    fun getFileForKey(key: FrameExtractionCacheKey): File {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return File(directory, "${key.sourceUri.sha256Hex()}_${key.tickStartMs}.jpg")
    }
}
