package com.bralefen.utils

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.InputStream

/** How MediaStoreCompat reaches the device's shared media: one implementation per storage model. */
internal interface MediaStoreBaseApi {
    fun saveBitmap(
        dirType: MediaStoreCompat.DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        updateGallery: Boolean
    ): Uri?

    fun listMediaUris(dirType: MediaStoreCompat.DIR_TYPE, fileNamePrefix: String): List<Uri>

    fun copyMediaToFile(srcUri: Uri, destFile: File)

    fun openInputStream2(uri: Uri): InputStream?

    fun hasMedia(dirType: MediaStoreCompat.DIR_TYPE, fileName: String): Boolean

    fun copyFileToMedia(srcfile: String, destDirType: MediaStoreCompat.DIR_TYPE, destFileName: String)
}
