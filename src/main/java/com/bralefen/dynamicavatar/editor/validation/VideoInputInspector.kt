/*
 * Turns a URI into a VideoInputProbe; implementations may throw IOException.
 */
package com.bralefen.dynamicavatar.editor.validation

import android.content.Context
import android.net.Uri
import java.io.IOException

interface VideoInputInspector {
    @Throws(IOException::class)
    fun inspect(context: Context, uri: Uri): VideoInputProbe
}
