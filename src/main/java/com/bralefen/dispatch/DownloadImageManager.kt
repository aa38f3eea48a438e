/*
 * Downloads an image from a URL into the H5 image cache directory under a timestamped name, then
 * copies it into the shared Pictures/bralefen collection through MediaStore and reads the new row
 * back as a PhotoItem. The request listener calls insertIntoMediaStore, which builds the
 * MediaStore entry with getMimeType and reads it with readPhotoItem. Results go to the caller only
 * through the onSuccess and onError lambdas, with localized messages on failure. Below Android 10
 * insertIntoMediaStore returns null, so every finished download there ends in onError with the
 * save-failed message.
 */
package com.bralefen.dispatch

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.ToastUtils

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DownloadImageManager {

    /**
     * Removes the cache directory and every file downloaded into it; images already copied into
     * MediaStore are separate copies and are not touched.
     */
    fun clearDownloadDir() {
        FileUtilsLite.deleteRecursive(FileUtilsLite.getH5ImageCacheDir())
    }

    fun download(url: String, imageSuffix: String?, onSuccess: (PhotoItem) -> Unit, onError: (String) -> Unit) {
        // A null suffix defaults to "png"; the suffix is used both as the file extension and,
        // through getMimeType, for the MIME type.
        val suffix = imageSuffix ?: "png"
        // The name is the current time as yyyyMMdd_HHmmss_SSS plus the suffix, so it is unique
        // only down to the millisecond.
        val imageName: String = buildFileName(suffix)
        val localPath = File(FileUtilsLite.getH5ImageCacheDir(), imageName).absolutePath
        PreDownloadFileRequest()
                .setUrl(url)
                .setFilePath(localPath)
                .setListener(object : FileRequestListener<File> {
                    // Left empty; all saving happens in onAsyncResponse.
                    override fun onResponse(`object`: File?) {
                    }

                    // The cache file at localPath is kept after copying and is removed only by
                    // clearDownloadDir.
                    override fun onAsyncResponse(`object`: File?) {
                        try {
                            // 步骤1: 插入记录
                            val uri = insertIntoMediaStore(AppEnvLite.getContext(), localPath, suffix)
                            // Null covers a missing file, a device below Android 10, and a failed
                            // insert, output stream or query.
                            if (uri != null) {
                                onSuccess(uri)
                            } else {
                                val msg = AppEnvLite.getContext().resources.getString(R.string.save_image_failed)
                                onError(msg)
                            }
                        } catch (e: Exception) {
                            // Any exception during the copy or the read-back is reported to the
                            // caller with the same save-failed message as a null result.
                            e.printStackTrace()
                            val msg = AppEnvLite.getContext().resources.getString(R.string.save_image_failed)
                            onError(msg)
                        }
                    }

                    // Shows a toast, deletes any partial file at localPath, and passes the same
                    // download-failed text to onError.
                    override fun onFailure(e: HttpError?) {
                        ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().resources.getString(R.string.download_failed))
                        FileUtilsLite.deleteRecursive(localPath)
                        val msg = AppEnvLite.getContext().resources.getString(R.string.download_failed)
                        onError(msg)
                    }

                })
                .start()
    }

    /**
     * 根据文件后缀获取MIME类型
     */
    private fun getMimeType(fileType: String): String {
        // Matching ignores case, so "PNG" gives image/png, while an unknown suffix such as "bmp"
        // falls back to image/jpeg.
        return when (fileType.lowercase(Locale.getDefault())) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }

    private fun buildFileName(ext: String): String {
        // Locale.US keeps the digits in the name ASCII whatever the device locale.
        val currentDateTime = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
            .format(Date())
        return "$currentDateTime.$ext"
    }

    /**
     * 步骤3: 保存到相册
     */
    private fun insertIntoMediaStore(
        context: Context,
        filePath: String,
        mimeType: String
    ): PhotoItem? {
        // RELATIVE_PATH and IS_PENDING exist only from Android 10 (Q), so older versions skip
        // straight to returning null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val imageFile = File(filePath)
            if (!imageFile.exists()) {
                return null
            }

            // 步骤1: 构建ContentValues
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.name)
                put(MediaStore.Images.Media.MIME_TYPE, getMimeType(mimeType))
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/bralefen"
                )
                // IS_PENDING set to 1 hides the new entry from other apps while its bytes are
                // being written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // 步骤2: 使用ContentResolver插入
            val contentResolver = context.contentResolver
            // A failed insert yields null, and the method returns null without copying.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return null

            // 步骤3: 复制文件内容
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(imageFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: return null

            // 步骤4: 完成写入
            values.clear()
            // The values are cleared first so that this update changes only IS_PENDING, which
            // makes the finished image visible.
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)

            val cursor = contentResolver.query(
                uri,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
                ),
                null,
                null,
                null
            ) ?: return null
            // use closes the cursor; path is then set to the cache file path rather than anything
            // read from MediaStore.
            return cursor.use {
                it.readPhotoItem().apply {
                    this.path = filePath
                }
            }
        }
        return null
    }

    /**
     * Reads the first row of the cursor; the returned uri is rebuilt from _ID on the external
     * images collection, not taken from the insert.
     */
    private fun Cursor.readPhotoItem(): PhotoItem {
        this.moveToFirst()

        val columnID = this.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val bucketID = this.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
        this.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

        val id = this.getLong(columnID)
        val dir = this.getString(bucketID)
        val timeModify = this.getLong(this.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        val name = this.getString(this.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))

        return PhotoItem(
                id = id.toString(),
                name = name,
                sourceUri = uri,
                dirId = dir,
                timestamp = timeModify
        )
    }
}
