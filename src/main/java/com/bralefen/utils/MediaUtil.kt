package com.bralefen.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection

/**
 * These helpers sniff the file's content bytes; the file name plays no part.
 */
object MediaUtil {
    fun getMimeType(mUri: String):String? {
        var mime: String? = null
        val start = System.currentTimeMillis()
        try {
            val fileIS = FileInputStream(File(mUri))
            val bufIs = BufferedInputStream(fileIS)
            // guessContentTypeFromStream needs mark/reset support, which BufferedInputStream
            // supplies. mime stays null when the content is unrecognized or the file cannot be
            // opened.
            mime = URLConnection.guessContentTypeFromStream(bufIs)
            LogUtils.d("--getMIMEType--", "mime:$mime")
        } catch (ex: Exception) {
            LogUtils.d("--getMIMEType--", "err:" + ex.message)
        }
        val diff = System.currentTimeMillis() - start
        LogUtils.d("--getMIMEType--", "diff:$diff")
        return mime
    }

    fun guessExtension(mUri: String, defaultExtension: String?):String? {
        var extension:String? = null
        val start = System.currentTimeMillis()
        try {
            val fileIS = FileInputStream(File(mUri))
            val bufIs = BufferedInputStream(fileIS)
            val mime = URLConnection.guessContentTypeFromStream(bufIs)
            // Only these image types map to an extension. Any other type, videos included, falls
            // back to defaultExtension; a PNG named "x.dat" yields "png".
            when (mime) {
                "image/vnd.fpx" -> {
                    extension = "fpx"
                }
                "image/jpeg" -> {
                    extension = "jpg"
                }
                "image/gif" -> {
                    extension = "gif"
                }
                "image/png" -> {
                    extension = "png"
                }
                "image/x-bitmap" -> {
                    extension = "xbm"
                }
                "image/x-pixmap" -> {
                    extension = "xpm"
                }
            }
            LogUtils.d("--getMIMEType--", "mime:$mime")
        } catch (ex: Exception) {
            LogUtils.d("--getMIMEType--", "err:" + ex.message)
        }
        if(extension.isNullOrEmpty()) {
            // The fallback may itself be null, and then null is returned.
            extension = defaultExtension
        }
        LogUtils.d("--getMIMEType--", "suffix:$extension")
        val diff = System.currentTimeMillis() - start
        LogUtils.d("--getMIMEType--", "diff:$diff")
        return extension
    }
}
