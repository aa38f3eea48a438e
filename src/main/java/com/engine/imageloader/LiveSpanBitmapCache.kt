package com.engine.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.LruCache
import com.bralefen.env.AppEnvLite
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Collections

/**
 * The small pictures drawn inside live-room chat lines (relation, guard, level and club badges),
 * kept in memory by url (at most 4 MB, least recently used dropped first). A picture not yet kept
 * is fetched once in the background, so a later draw of the line finds it.
 */
object LiveSpanBitmapCache {
    private const val MAX_BYTES = 4 * 1024 * 1024

    private val cache = object : LruCache<String, Bitmap>(MAX_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }
    private val loading: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getBitmap(url: String?): Bitmap? = if (TextUtils.isEmpty(url)) null else cache.get(url!!)

    @JvmStatic
    fun put(url: String?, bitmap: Bitmap?) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            cache.put(url!!, bitmap)
        }
    }

    /** The kept picture, or null while it is being fetched (the fetch starts on the first ask). */
    @JvmStatic
    fun getOrDownloadSpannableBitmap(url: String?): Bitmap? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        getBitmap(url)?.let { return it }
        val context = AppEnvLite.getContext() ?: return null
        if (loading.add(url!!)) {
            mainHandler.post {
                Glide.with(context.applicationContext).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        put(url, resource)
                        loading.remove(url)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        loading.remove(url)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        }
        return null
    }
}
