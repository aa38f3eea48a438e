package com.bralefen.picturecreate.util

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.picturecreate.manager.PhotoBucket
import com.bralefen.picturecreate.manager.PhotoItem
import java.io.File

/**
 * Reads the gallery from the media store and groups it into buckets (one per media-store folder).
 */
class PhotoBucketManager private constructor() {

    /** Hears of the buckets once they are read (on the main thread). */
    interface CompleteListener {
        fun onBucketsLoaded(photoBuckets: List<PhotoBucket>)
    }

    /** Hears of the pictures that a list of paths stands for (on the main thread). */
    interface GetPhotoListCallBack {
        fun onSuccess(photoItemList: List<PhotoItem>?)
        fun onFailure()
    }

    /**
     * Reads the gallery off the main thread and hands the buckets to [listener] on the main
     * thread, in the order of their newest item. "INTENT_SHOW_PIC" reads pictures only,
     * "INTENT_SHOW_VIDEO" videos only, any other type both.
     */
    fun loadBuckets(showType: String?, listener: CompleteListener?) {
        val context = AppEnvLite.getContext()
        Thread {
            val items = ArrayList<PhotoItem>()
            val bucketNames = HashMap<String, String>()
            if (!TextUtils.equals(showType, "INTENT_SHOW_VIDEO")) {
                items.addAll(query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, bucketNames))
            }
            if (!TextUtils.equals(showType, "INTENT_SHOW_PIC")) {
                items.addAll(query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, bucketNames))
            }
            items.sortByDescending { it.timestamp }
            val buckets = LinkedHashMap<String, PhotoBucket>()
            for (item in items) {
                val id = item.bucketID ?: continue
                val bucket = buckets.getOrPut(id) { PhotoBucket(id, bucketNames[id] ?: "") }
                bucket.items.add(item)
            }
            val result = ArrayList(buckets.values)
            Handler(Looper.getMainLooper()).post { listener?.onBucketsLoaded(result) }
        }.start()
    }

    private fun query(context: Context, collection: Uri, mediaType: Int, bucketNames: MutableMap<String, String>): List<PhotoItem> {
        val cursor = try {
            context.contentResolver.query(collection, PROJECTION, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
        } catch (e: Exception) {
            null
        } ?: return emptyList()
        val list = ArrayList<PhotoItem>()
        cursor.use {
            while (it.moveToNext()) {
                val item = it.readPhotoItem(collection, mediaType)
                val bucketId = item.bucketID ?: continue
                bucketNames[bucketId] = it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)) ?: ""
                list.add(item)
            }
        }
        return list
    }

    companion object {
        private val PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DURATION,
        )

        private val shared by lazy { PhotoBucketManager() }

        @JvmStatic
        fun getInstance(): PhotoBucketManager = shared

        /**
         * The picture or video that a media-store [uri] stands for, or null when the media store
         * does not know it.
         */
        @JvmStatic
        fun getPhotoItemFromUri(uri: Uri?, context: Context?): PhotoItem? {
            if (uri == null || context == null) return null
            val cursor = try {
                context.contentResolver.query(uri, PROJECTION, null, null, null)
            } catch (e: Exception) {
                null
            } ?: return null
            return cursor.use {
                if (!it.moveToFirst()) return null
                val mime = it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
                val isVideo = mime?.startsWith("video/") == true
                it.readPhotoItem(
                    if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    if (isVideo) 2 else 1
                )
            }
        }

        /**
         * Reads the pictures of [paths] (files, as a camera or editor wrote them) off the main
         * thread, in their order: the media store's row where it has one, else the file itself.
         * Paths of no file are skipped; when none is left, [callBack] hears onFailure.
         */
        @JvmStatic
        fun loadPhotoList(context: Context, paths: List<String>, callBack: GetPhotoListCallBack) {
            Thread {
                val items = ArrayList<PhotoItem>()
                for (path in paths) {
                    val file = File(path)
                    if (!file.isFile) continue
                    val item = findByPath(context, path) ?: PhotoItem(
                        id = path.hashCode().toString(),
                        name = file.name,
                        sourceUri = Uri.fromFile(file),
                        dirId = file.parent,
                        timestamp = file.lastModified() / 1000
                    ).also {
                        it.path = path
                        it.originSize = file.length()
                    }
                    items.add(item)
                }
                Handler(Looper.getMainLooper()).post {
                    if (items.isEmpty()) callBack.onFailure() else callBack.onSuccess(items)
                }
            }.start()
        }

        /** The pictures that another screen shares for publishing (files it saved), as [loadPhotoList]. */
        @JvmStatic
        fun loadSharePhotoList(context: Context, paths: List<String>, callBack: GetPhotoListCallBack) {
            loadPhotoList(context, paths, callBack)
        }

        private fun findByPath(context: Context, path: String): PhotoItem? {
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val cursor = try {
                context.contentResolver.query(collection, PROJECTION, MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)
            } catch (e: Exception) {
                null
            } ?: return null
            return cursor.use { if (it.moveToFirst()) it.readPhotoItem(collection, 1) else null }
        }

        private fun Cursor.readPhotoItem(collection: Uri, mediaType: Int): PhotoItem {
            val id = getLong(getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
            val item = PhotoItem(
                id = id.toString(),
                name = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                sourceUri = ContentUris.withAppendedId(collection, id),
                dirId = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)),
                timestamp = getLong(getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
            )
            item.mediaType = mediaType
            item.mimeType = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
            item.originSize = getLong(getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
            item.path = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            val durationColumn = getColumnIndex(MediaStore.MediaColumns.DURATION)
            if (durationColumn >= 0) item.duration = getLong(durationColumn)
            return item
        }
    }
}
