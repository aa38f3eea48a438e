/*
 * Writes bitmaps and local files into the shared media store, copies media out to local files, and
 * looks up existing entries, all under DCIM subfolders. Each public call first maps a DIR_TYPE to
 * a folder name through getMediaDir. insertMediaUri then creates the row, or queryMediaUri and
 * queryImageUris filter on RELATIVE_PATH and DISPLAY_NAME. Writes go through the row's output
 * stream. If a write fails, the inserted row is deleted. Every resolver call goes through the
 * context from AppEnvLite.
 */
package com.bralefen.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.Q)
internal class MediaStoreMediaApi: MediaStoreBaseApi {

    /**
     * updateGallery is not read. The returned Uri is null when the insert or the write fails.
     */
    override fun saveBitmap(
        dirType: MediaStoreCompat.DIR_TYPE,
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        updateGallery: Boolean
    ): Uri? {
        // The file extension picks the MIME type and collection, not compressFormat. An extension
        // outside png, gif, jpg, jpeg and mp4 throws NotImplementedError from here to the caller.
        return saveBitmapToMediaStore(getMediaDir(dirType), fileName, bitmap, compressFormat, quality)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun listMediaUris(dirType: MediaStoreCompat.DIR_TYPE, fileNamePrefix: String): List<Uri> {
        // Only PICTURE, ALBUM and HJGalleryPhoto are listed, and only from the image collection.
        // Every other DIR_TYPE falls through to the throw below.
        when(dirType) {
            MediaStoreCompat.DIR_TYPE.PICTURE,MediaStoreCompat.DIR_TYPE.ALBUM, MediaStoreCompat.DIR_TYPE.HJGalleryPhoto-> return queryImageUris(getMediaDir(dirType), fileNamePrefix)
            else -> Unit
        }

        throw NotImplementedError("dirType=${dirType}")
    }

    override fun copyMediaToFile(
        srcUri: Uri,
        destFile: File
    ) {
        var ins: InputStream? =  null
        var out:OutputStream? = null
        // Failures are logged and not rethrown, so the caller can't tell that the copy failed. A
        // destFile that was already opened may be left empty or partly written.
        try {
            ins = AppEnvLite.getContext().contentResolver.openInputStream(srcUri)
            out = FileOutputStream(destFile)
            copyStream(out, ins)
        }catch (th: Throwable) {
            Log.d("MediaStoreCompat", "copyMedia2File ${srcUri} ${destFile} ", th)
            LogManagerLite.getInstance().error("MediaStoreCompat", th)
        } finally {
            ins?.close()
            out?.close()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun queryImageUris(path: String,fileNamePrefix: String): List<Uri> {
        val imageUris = mutableListOf<Uri>()
        // 定义要查询的字段
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME
        )

        // 定义查询条件
        val selection = "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ? AND ${MediaStore.Images.Media.RELATIVE_PATH}=?"
        // The trailing % makes this a prefix match. A % or _ inside fileNamePrefix also acts as a
        // wildcard. RELATIVE_PATH must match exactly, trailing slash included; for path "X" that
        // is "DCIM/X/".
        val selectionArgs = arrayOf("$fileNamePrefix%", "DCIM/" + path + "/")

        // 查询系统媒体库
        val cursor: Cursor? = AppEnvLite.getContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )

        // A null cursor yields an empty list. Each row's _ID becomes a content URI by appending it
        // to the image collection URI.
        cursor?.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val totalCount = it.count
            Log.d("MediaStoreCompat", "Found $totalCount images")
            while (it.moveToNext()) {
                val id = it.getLong(idColumn)
                val name = it.getString(nameColumn)

                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                imageUris.add(contentUri)

                Log.d("MediaStoreCompat", "listDirImageFilesWithMediaApi ${name} -- ${contentUri}")
            }
            it.close()
        }
        return imageUris
    }

    private fun saveBitmapToMediaStore(dir: String, fileName: String, bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): Uri? {
        // The row is inserted before any bytes are written. On a failed compress or write it is
        // deleted below, so no empty entry stays in the gallery.
        val uri = insertMediaUri(AppEnvLite.getContext(), dir, fileName)
        return if (uri != null && writeBitmap(AppEnvLite.getContext(), uri, bitmap, compressFormat, quality)) {
            uri
        } else {
            uri?.let { AppEnvLite.getContext().contentResolver.delete(it, null, null) }
            null
        }
    }

    /**
     * Returns false when compress reports failure or any exception is thrown. The stream is closed
     * in every case.
     */
    private fun writeBitmap(context: Context, uri: Uri, bitmap: Bitmap,compressFormat: Bitmap.CompressFormat, quality: Int): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false

        var outputStream: OutputStream? = null
        try {
            outputStream = context.contentResolver.openOutputStream(uri)
            if (!bitmap.compress(compressFormat, quality, outputStream!!)) return false
            outputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            LogManagerLite.getInstance().error("MediaStoreCompat", e)
            return false
        } finally {
            outputStream?.close()
        }
        return true
    }

    override fun openInputStream2(uri: Uri): InputStream? {
        return AppEnvLite.getContext().contentResolver.openInputStream(uri)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun hasMedia(
        dirType: MediaStoreCompat.DIR_TYPE,
        fileName: String
    ): Boolean {
        return queryMediaUri(getMediaDir(dirType), fileName) != null
    }

    override fun copyFileToMedia(
        srcfile: String,
        destDirType: MediaStoreCompat.DIR_TYPE,
        destFileName: String
    ) {
        copyFileToMediaStore(srcfile, getMediaDir(destDirType), destFileName)
    }

    /**
     * uri is kept outside the try so the catch can delete a row that was inserted but not filled.
     * A null uri from insertMediaUri returns quietly without logging an error.
     */
    private fun copyFileToMediaStore(srcfile: String, dir: String, fileName: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        var ins: InputStream? =  null
        var out:OutputStream? = null
        var uri: Uri? = null

        try {
            Log.d("MediaStoreCompat", "copyFileWithMediaApi ${srcfile} -> ${dir}/${fileName}")
            val context = AppEnvLite.getContext()
            // An unsupported extension throws NotImplementedError here. Because the catch takes
            // Throwable, it is logged and not rethrown.
            uri = insertMediaUri(context, dir, fileName) ?: return
            Log.d("MediaStoreCompat", "copyFileWithMediaApi ${uri}")
            out = AppEnvLite.getContext().contentResolver.openOutputStream(uri)
            ins = FileInputStream(File(srcfile))
            copyStream(out, ins)
        }catch (th: Throwable) {
            Log.d("MediaStoreCompat", "copyFileWithMediaApi ${srcfile} ${dir}/${fileName}", th)
            LogManagerLite.getInstance().error("MediaStoreCompat", th)
            uri?.let { AppEnvLite.getContext().contentResolver.delete(it, null, null) }
        } finally {
            ins?.close()
            out?.close()
        }
    }

    /**
     * Copies in 200 KiB chunks until read returns -1, then flushes. Neither stream is closed here,
     * since both callers close them in their finally blocks. A null stream makes the first read or
     * the flush throw, and both callers catch that.
     */
    private fun copyStream(out: OutputStream?, ins: InputStream?) {
        val outputStream = DataOutputStream(out)
        val inputStream = DataInputStream(ins)
        val buffer = ByteArray(200 * 1024) // 分配 200k 空间
        var count = inputStream.read(buffer)
        while (count != -1) {
            outputStream.write(buffer, 0, count)
            count = inputStream.read(buffer)
        }
        out!!.flush()
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun insertMediaUri(context: Context, dir: String, fileName: String): Uri? {
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.DESCRIPTION, fileName)
        }
        // The extension is lowercased first, so "Photo.JPG" yields "jpg". It then maps to
        // image/jpeg in the Images collection.
        val ext = File(fileName).extension.lowercase(Locale.getDefault())
        Log.d("MediaStoreCompat", "createFile ${dir}/${fileName} ext=${ext}")
        // Only png, gif, jpg, jpeg and mp4 are accepted. Images go to the Images collection and
        // mp4 to the Video collection.
        val contentUri = when (ext) {
            "png" -> {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            "gif" -> {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            "jpg", "jpeg" -> {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            "mp4" -> {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            else -> {
                throw NotImplementedError("not support file extension ${fileName}")
            }
        }

        // RELATIVE_PATH is "DCIM" plus separator plus dir, so dir "X" becomes "DCIM/X". The
        // queries in this class match against the same prefix with a trailing slash.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM" + File.separator + dir)
        val uri = resolver.insert(contentUri, contentValues)
        Log.d("MediaStoreCompat", "createFile ${dir}/${fileName} -> ${uri}  -- ${contentValues}")
        return uri
    }

    private fun getMediaDir(
        dirType: MediaStoreCompat.DIR_TYPE,
    ) : String {

        // CAMERA maps to a bare "Camera" with no dcimFolderName in front. Every other supported
        // type is built from FileUtilsLite folder names. Any other type throws.
        val dir = when(dirType) {
            MediaStoreCompat.DIR_TYPE.PICTURE -> FileUtilsLite.dcimFolderName
            MediaStoreCompat.DIR_TYPE.ALBUM-> FileUtilsLite.dcimFolderName  + File.separator + FileUtilsLite.photoFolderName
            MediaStoreCompat.DIR_TYPE.CAMERA-> "Camera"
            MediaStoreCompat.DIR_TYPE.VIDEO-> FileUtilsLite.dcimFolderName + File.separator + FileUtilsLite.assetFolderName
            MediaStoreCompat.DIR_TYPE.HJGalleryPhoto-> FileUtilsLite.dcimFolderName + File.separator + "HJGallery" + File.separator + "photo"
            MediaStoreCompat.DIR_TYPE.HJGalleryVideo-> FileUtilsLite.dcimFolderName + File.separator + "HJGallery" + File.separator + "video"

            else -> {
                throw NotImplementedError("getMediaDir dirtype=${dirType} ")
            }
        }
        return dir
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun queryMediaUri(dir: String, fileName: String): Uri? {
        val ext = File(fileName).extension.lowercase(Locale.getDefault())
        val selectionArgs = arrayOf("DCIM/" + dir + "/", fileName)

        var baseUri : Uri
        var sel: String
        var proj: Array<String>
        when(ext) {
            "jpg"-> {
                baseUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                sel = "(${MediaStore.MediaColumns.RELATIVE_PATH} = ?) AND (${MediaStore.Images.Media.DISPLAY_NAME}=?)"
                proj = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Images.Media.DISPLAY_NAME,
                )
            }

            "png"-> {
                baseUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                sel = "(${MediaStore.MediaColumns.RELATIVE_PATH} = ?) AND (${MediaStore.Images.Media.DISPLAY_NAME}=?)"
                proj = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Images.Media.DISPLAY_NAME,
                )
            }

            "jpeg"-> {
                baseUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                sel = "(${MediaStore.MediaColumns.RELATIVE_PATH} = ?) AND (${MediaStore.Images.Media.DISPLAY_NAME}=?)"
                proj = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Images.Media.DISPLAY_NAME,
                )
            }

            "mp4"-> {
                baseUri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                sel = "(${MediaStore.MediaColumns.RELATIVE_PATH} = ?) AND (${MediaStore.Video.Media.DISPLAY_NAME}=?)"
                proj = arrayOf(
                    MediaStore.Video.Media._ID,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Video.Media.DISPLAY_NAME,
                )
            }

            else -> {
                throw NotImplementedError("unknow file ext=$ext ${fileName}")
            }
        }

        val cur: android.database.Cursor? = AppEnvLite.getContext().contentResolver.query(baseUri, proj, sel, selectionArgs, null)
        // Only the first matching row is used. Its columns are read by projection order: 0 is _ID,
        // 1 is RELATIVE_PATH and 2 is DISPLAY_NAME.
        if (cur!= null && cur.moveToNext()) {
            val id = cur.getLong(0)
            val uri = ContentUris.withAppendedId(baseUri, id)
            val relativePath = cur.getString(1)
            val name = cur.getString(2)
            Log.d("MediaStoreCompat","queryMediaUri ${dir}/${fileName} = $uri  path=${relativePath} name=${name}")
            cur.close()
            return uri
        }
        cur?.close()
        return null
    }
}
