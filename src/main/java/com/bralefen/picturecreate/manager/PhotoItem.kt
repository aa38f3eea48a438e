package com.bralefen.picturecreate.manager

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.bralefen.env.AppEnvLite
import java.io.File

/**
 * One picture or video picked from the gallery (or just taken): its media-store id ([imageId]),
 * [name], content uri ([imageUri]), album ([bucketID]) and time. [mediaType] is 1 for a picture
 * and 2 for a video. While picking, [selectedIndex] is its number in the selection (0 when not
 * selected); [copyPath] is where [getCopyFile] puts a private copy for uploading.
 */
class PhotoItem @JvmOverloads constructor(
    @JvmField var position: Int = 0,
    id: String,
    name: String?,
    sourceUri: Uri?,
    dirId: String?,
    timestamp: Long,
) : Parcelable {

    /** Told where the private copy is (on the main thread). */
    fun interface getCopyFileListener {
        fun onGetFile(filePath: String)
    }

    @JvmField val imageId: String = id
    @JvmField var name: String? = name
    @JvmField val imageUri: Uri? = sourceUri
    @JvmField val bucketID: String? = dirId
    @JvmField val timestamp: Long = timestamp
    @JvmField var mediaType: Int = 1
    @JvmField var mimeType: String? = null
    @JvmField var originSize: Long = 0
    @JvmField var path: String? = null
    @JvmField var copyPath: String? = null
    @JvmField var url: String? = null
    @JvmField var selectedIndex: Int = 0
    /** The item's kind as the selected strip reads it (30 gets the strip's one-time video note). */
    @JvmField var photoItemType: Int = 0
    /** A video's length in milliseconds (the media store's DURATION), 0 for a picture. */
    @JvmField var duration: Long = 0

    /** Taken with the camera or saved by the app (a file uri), not picked from the media store. */
    fun isLocal(): Boolean = imageUri?.scheme == "file"

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Copies the item to [copyPath] (or a file named after it in the app's cache) off the main
     * thread and hands the copy's path to [listener]; nothing is reported when it cannot be read.
     */
    fun getCopyFile(listener: getCopyFileListener) {
        val context = AppEnvLite.getContext()
        val target = File(copyPath ?: File(File(context.cacheDir, "photo_copy"), "${imageId}_${name ?: "item"}").path)
        val source = imageUri
        val localPath = path
        Thread {
            val ok = try {
                target.parentFile?.mkdirs()
                val input = when {
                    source != null -> context.contentResolver.openInputStream(source)
                    localPath != null -> File(localPath).inputStream()
                    else -> null
                }
                input?.use { inp -> target.outputStream().use { inp.copyTo(it) } } != null
            } catch (e: Exception) {
                false
            }
            if (ok) {
                copyPath = target.path
                Handler(Looper.getMainLooper()).post { listener.onGetFile(target.path) }
            }
        }.start()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(position)
        dest.writeString(imageId)
        dest.writeString(name)
        dest.writeParcelable(imageUri, flags)
        dest.writeString(bucketID)
        dest.writeLong(timestamp)
        dest.writeInt(mediaType)
        dest.writeString(mimeType)
        dest.writeLong(originSize)
        dest.writeString(path)
        dest.writeString(copyPath)
        dest.writeString(url)
        dest.writeInt(selectedIndex)
        dest.writeInt(photoItemType)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoItem> = object : Parcelable.Creator<PhotoItem> {
            override fun createFromParcel(source: Parcel): PhotoItem {
                val item = PhotoItem(
                    source.readInt(),
                    source.readString() ?: "",
                    source.readString(),
                    source.readParcelable(Uri::class.java.classLoader),
                    source.readString(),
                    source.readLong(),
                )
                item.mediaType = source.readInt()
                item.mimeType = source.readString()
                item.originSize = source.readLong()
                item.path = source.readString()
                item.copyPath = source.readString()
                item.url = source.readString()
                item.selectedIndex = source.readInt()
                item.photoItemType = source.readInt()
                item.duration = source.readLong()
                return item
            }

            override fun newArray(size: Int): Array<PhotoItem?> = arrayOfNulls(size)
        }
    }
}
