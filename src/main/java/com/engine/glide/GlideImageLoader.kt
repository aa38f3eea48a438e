package com.engine.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import android.graphics.drawable.AnimatedImageDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Loads images into views and targets through Glide. A placeholder or error drawable of 0 or less
 * means none; the fit type picks how the picture is scaled into the view. Loads for a view are
 * bound to the view's lifecycle (Glide.with(view)).
 */
class GlideImageLoader private constructor() {

    enum class ImageFitType {
        Default, CenterCrop, FitCenter, CenterInside
    }

    companion object {
        private val INSTANCE = GlideImageLoader()

        @JvmStatic
        fun getInstance(): GlideImageLoader = INSTANCE

        @JvmStatic
        fun instance(): GlideImageLoader = INSTANCE

        @JvmStatic
        fun get(): GlideImageLoader = INSTANCE
    }

    private fun <T> RequestBuilder<T>.fit(fit: ImageFitType?): RequestBuilder<T> = when (fit) {
        ImageFitType.CenterCrop -> centerCrop()
        ImageFitType.FitCenter -> fitCenter()
        ImageFitType.CenterInside -> centerInside()
        else -> this
    }

    private fun <T> RequestBuilder<T>.marks(placeholder: Int, error: Int): RequestBuilder<T> {
        var builder = this
        if (placeholder > 0) builder = builder.placeholder(placeholder)
        if (error > 0) builder = builder.error(error)
        return builder
    }

    private fun <T> RequestBuilder<T>.size(width: Int, height: Int): RequestBuilder<T> =
        if (width > 0 && height > 0) override(width, height) else this

    private fun drawable(view: ImageView, model: Any?): RequestBuilder<Drawable> = Glide.with(view).load(model)

    private fun into(
        model: Any?, view: ImageView, fit: ImageFitType? = null, placeholder: Int = -1, error: Int = -1,
        listener: RequestListener<Drawable>? = null,
    ) {
        var builder = drawable(view, model).fit(fit).marks(placeholder, error)
        if (listener != null) builder = builder.listener(listener)
        builder.into(view)
    }

    // ---- urls into views ----

    fun loadImage(url: String?, view: ImageView) = into(url, view)

    fun loadImage(url: String?, view: ImageView, placeholder: Int) = into(url, view, placeholder = placeholder, error = placeholder)

    fun loadImage(url: String?, view: ImageView, placeholderRes: Int, errorRes: Int) =
        into(url, view, placeholder = placeholderRes, error = errorRes)

    fun loadImage(url: String?, view: ImageView, placeholderRes: Int, errorRes: Int, requestListener: RequestListener<Drawable>?) =
        into(url, view, placeholder = placeholderRes, error = errorRes, listener = requestListener)

    fun loadImage(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(url, view, fit, placeholder, error)

    fun loadImage(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int) =
        into(url, view, fit, placeholder, placeholder)

    fun loadImage(url: String?, view: ImageView, fit: ImageFitType?) = into(url, view, fit, -1, -1)

    fun loadImage(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, listener: RequestListener<Drawable>?) =
        into(url, view, fit, placeholder, placeholder, listener)

    fun loadImage(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int, width: Int, height: Int) {
        drawable(view, url).fit(fit).marks(placeholder, error).size(width, height).into(view)
    }

    fun load(url: String?, view: ImageView) = into(url, view)

    /** A drawable resource of the app into the view. */
    fun load(resId: Int, view: ImageView) = into(resId, view)

    fun load(url: String?, view: ImageView, placeholder: Int) = into(url, view, placeholder = placeholder, error = placeholder)

    fun load(url: String?, view: ImageView, fit: ImageFitType?) = into(url, view, fit)

    fun load(url: String?, view: ImageView, placeholder: Int, error: Int) = into(url, view, placeholder = placeholder, error = error)

    fun load(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int, useMemoryCache: Boolean) {
        drawable(view, url).fit(fit).marks(placeholder, error).skipMemoryCache(!useMemoryCache).into(view)
    }

    fun displayImage(url: String?, view: ImageView) = into(url, view)

    fun displayImage(url: String?, view: ImageView, placeholderId: Int) = into(url, view, placeholder = placeholderId)

    fun displayImage(url: String?, view: ImageView, placeholderId: Int, errorId: Int) =
        into(url, view, placeholder = placeholderId, error = errorId)

    fun displayImageWithListener(url: String?, view: ImageView, fit: ImageFitType?, listener: RequestListener<Drawable>?) =
        into(url, view, fit, listener = listener)

    fun loadUrl(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(url, view, fit, placeholder, error)

    fun loadImageWithPlaceholder(url: String?, view: ImageView, placeholder: Int, error: Int) =
        into(url, view, placeholder = placeholder, error = error)

    fun loadImageWithPlaceholder(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(url, view, fit, placeholder, error)

    fun loadImageWithListener(url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, listener: RequestListener<Drawable>?) =
        into(url, view, fit, placeholder, placeholder, listener)

    fun loadImageWithListener(
        url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, listener: RequestListener<Drawable>?, error: Int,
    ) = into(url, view, fit, placeholder, error, listener)

    fun loadImageWithError(
        url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, listener: RequestListener<Drawable>?, error: Int,
    ) = into(url, view, fit, placeholder, error, listener)

    // ---- drawable resources into views ----

    fun loadResource(resId: Int, view: ImageView) = into(resId, view)

    fun loadResource(resId: Int, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(resId, view, fit, placeholder, error)

    /** An animated resource played loopCount times (0 or less: endlessly). */
    fun loadResource(resId: Int, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int, loopCount: Int) {
        drawable(view, resId).fit(fit).marks(placeholder, error).listener(loops(loopCount, null, true)).into(view)
    }

    fun displayResource(resId: Int, view: ImageView) = into(resId, view)

    fun loadDrawable(resId: Int, view: ImageView) = into(resId, view)

    fun loadDrawable(resId: Int, view: ImageView, placeholderResId: Int) = into(resId, view, placeholder = placeholderResId)

    fun loadDrawableRes(resId: Int, view: ImageView) = into(resId, view)

    fun loadImageRes(resId: Int, view: ImageView) = into(resId, view)

    fun loadImageRes(resId: Int, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(resId, view, fit, placeholder, error)

    fun loadImageResource(resId: Int, view: ImageView) = into(resId, view)

    fun loadImageResource(resId: Int, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        into(resId, view, fit, placeholder, error)

    fun loadImage(resId: Int, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int) =
        loadImageResource(resId, view, fit, placeholder, error)

    /** An animated resource that starts playing only when autoPlay is set. */
    fun loadResImage(resId: Int, view: ImageView, autoPlay: Boolean) {
        drawable(view, resId).listener(loops(0, null, autoPlay)).into(view)
    }

    // ---- rounded ----

    private fun corners(tl: Number, tr: Number, br: Number, bl: Number): Transformation<Bitmap> =
        GranularRoundedCorners(tl.toFloat(), tr.toFloat(), br.toFloat(), bl.toFloat())

    fun loadRoundImage(url: Any?, view: ImageView, radius: Number) {
        drawable(view, url).transform(CenterCrop(), RoundedCorners(maxOf(1, radius.toInt()))).into(view)
    }

    fun loadRoundImage(url: Any?, view: ImageView, radius: Number, placeholder: Int) {
        drawable(view, url).transform(CenterCrop(), RoundedCorners(maxOf(1, radius.toInt()))).marks(placeholder, placeholder).into(view)
    }

    fun loadRoundImage(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number) {
        drawable(view, url).transform(CenterCrop(), corners(tl, tr, br, bl)).into(view)
    }

    fun loadRoundImage(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number, placeholder: Int, error: Int) {
        drawable(view, url).transform(CenterCrop(), corners(tl, tr, br, bl)).marks(placeholder, error).into(view)
    }

    fun loadRoundedImage(url: Any?, view: ImageView, radius: Number) = loadRoundImage(url, view, radius)

    /** A rounded picture loaded at the given size (the chat's video cover: its placeholder, then width x height). */
    fun loadRoundImageAtSize(url: Any?, view: ImageView, radius: Int, placeholder: Int, width: Int, height: Int) {
        drawable(view, url).transform(CenterCrop(), RoundedCorners(maxOf(1, radius))).marks(placeholder, placeholder)
            .override(width, height).into(view)
    }

    /**
     * The rounded load that the personal party's background list makes: the
     * picture cropped to [radius] corners at [width] x [height], with the optional marks, fit,
     * extra transformation and listener (that list passes 0 and null for them).
     */
    fun loadRoundImageAtSize(
        url: String?, view: ImageView, radius: Int, placeholder: Int, error: Int, fit: ImageFitType?,
        transformation: Transformation<Bitmap>?, listener: RequestListener<Drawable>?, width: Int, height: Int,
    ) {
        val scale: Transformation<Bitmap> = when (fit) {
            ImageFitType.FitCenter -> FitCenter()
            ImageFitType.CenterInside -> CenterInside()
            else -> CenterCrop()
        }
        val steps = listOfNotNull(scale, transformation, RoundedCorners(maxOf(1, radius)))
        var builder = drawable(view, url).transform(*steps.toTypedArray()).marks(placeholder, error).size(width, height)
        if (listener != null) builder = builder.listener(listener)
        builder.into(view)
    }

    fun loadRoundedImage(url: Any?, view: ImageView, radius: Number, placeholder: Int, error: Int) {
        drawable(view, url).transform(CenterCrop(), RoundedCorners(maxOf(1, radius.toInt()))).marks(placeholder, error).into(view)
    }

    fun loadRoundedImage(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number) =
        loadRoundImage(url, view, tl, tr, br, bl)

    fun loadRoundedImage(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number, placeholder: Int, error: Int) =
        loadRoundImage(url, view, tl, tr, br, bl, placeholder, error)

    fun loadRoundedCorners(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number, placeholder: Int, error: Int) =
        loadRoundImage(url, view, tl, tr, br, bl, placeholder, error)

    fun loadRoundCornerImage(url: Any?, view: ImageView, tl: Number, tr: Number, br: Number, bl: Number, placeholder: Int, error: Int) =
        loadRoundImage(url, view, tl, tr, br, bl, placeholder, error)

    fun loadWithTransformation(url: Any?, view: ImageView, transformation: Transformation<Bitmap>, placeholder: Int) {
        drawable(view, url).transform(transformation).marks(placeholder, placeholder).into(view)
    }

    fun loadWithTransformation(
        url: Any?, view: ImageView, transformation: Transformation<Bitmap>, placeholder: Int, error: Int, width: Int, height: Int,
    ) {
        drawable(view, url).transform(transformation).marks(placeholder, error).size(width, height).into(view)
    }

    // ---- animations ----

    /** Sets the loop count of GIF/WebP animations, reports to callback and starts them unless autoPlay is false. */
    private fun loops(loopCount: Int, callback: Animatable2Compat.AnimationCallback?, autoPlay: Boolean): RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean,
            ): Boolean {
                val count = if (loopCount > 0) loopCount else GifDrawable.LOOP_FOREVER
                when (resource) {
                    is GifDrawable -> {
                        resource.setLoopCount(count)
                        callback?.let { resource.registerAnimationCallback(it) }
                        if (!autoPlay) resource.stop()
                    }
                    is AnimatedImageDrawable -> {
                        // animated WebP: repeats after the first run
                        resource.repeatCount = if (loopCount > 0) loopCount - 1 else AnimatedImageDrawable.REPEAT_INFINITE
                        if (autoPlay) resource.start() else resource.stop()
                    }
                }
                if (!autoPlay && target != null) {
                    target.onResourceReady(resource, null)
                    (resource as? Animatable)?.stop()
                    return true
                }
                return false
            }
        }

    /** A controlled load of the request's animation; it starts on the handle's play(). */
    fun loadControlledAnimation(request: ControlledAnimationRequest): ControlledAnimationHandle =
        ControlledAnimationHandle(request)

    fun loadWebp(path: String?, view: ImageView, loopCount: Int, animationCallback: Animatable2Compat.AnimationCallback?) {
        drawable(view, path).listener(loops(loopCount, animationCallback, true)).into(view)
    }

    fun loadAnimated(
        url: String?, view: ImageView, fit: ImageFitType?, placeholder: Int, error: Int, width: Int, height: Int,
        loopCount: Int, autoPlay: Boolean?, callback: Animatable2Compat.AnimationCallback?, useMemoryCache: Boolean?,
        listener: RequestListener<Drawable>?, options: RequestOptions?,
    ) {
        var builder = drawable(view, url).fit(fit).marks(placeholder, error)
            .listener(loops(loopCount, callback, autoPlay != false))
        if (width > 0 && height > 0) builder = builder.override(width, height)
        if (useMemoryCache == false) builder = builder.skipMemoryCache(true)
        if (listener != null) builder = builder.addListener(listener)
        if (options != null) builder = builder.apply(options)
        builder.into(view)
    }

    // ---- targets ----

    fun loadBitmap(url: String?, context: Context, target: CustomTarget<Bitmap>) {
        Glide.with(context).asBitmap().load(url).into(target)
    }

    /** url is an address or, as the gift wall's fallback, a drawable resource id. */
    fun loadBitmap(url: Any?, context: Context, transformation: Transformation<Bitmap>, target: CustomTarget<Bitmap>) {
        Glide.with(context).asBitmap().load(url).transform(transformation).into(target)
    }

    /** The bitmap of url, through transformation when one is given; null when it can't be loaded. */
    suspend fun loadBitmap(url: String?, context: Context, transformation: Transformation<Bitmap>?): Bitmap? =
        kotlinx.coroutines.suspendCancellableCoroutine { cont ->
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (cont.isActive) cont.resumeWith(Result.success(resource))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (cont.isActive) cont.resumeWith(Result.success(null))
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    if (cont.isActive) cont.resumeWith(Result.success(null))
                }
            }
            cont.invokeOnCancellation {
                Handler(Looper.getMainLooper()).post { Glide.with(context.applicationContext).clear(target) }
            }
            if (transformation != null) loadBitmap(url, context, transformation, target) else loadBitmap(url, context, target)
        }

    /** The bitmap (with rounded corners when radius > 0, scaled to width when width > 0) to listener. */
    fun loadBitmap(context: Context, url: String?, listener: BitmapLoadListener, radius: Int, width: Int) {
        var builder = Glide.with(context).asBitmap().load(url)
        if (radius > 0) builder = builder.transform(RoundedCorners(radius))
        val w = if (width > 0) width else Target.SIZE_ORIGINAL
        builder.into(object : CustomTarget<Bitmap>(w, Target.SIZE_ORIGINAL) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = listener.onSuccess(resource)

            override fun onLoadFailed(errorDrawable: Drawable?) = listener.onError()

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    fun loadBitmap(context: Context, url: String?, listener: BitmapLoadListener) = loadBitmap(context, url, listener, 0, 0)

    fun loadDrawable(url: String?, context: Context, options: RequestOptions?, target: CustomTarget<Drawable>) {
        var builder = Glide.with(context).load(url)
        if (options != null) builder = builder.apply(options)
        builder.into(target)
    }

    fun loadToTarget(url: String?, context: Context, options: RequestOptions?, target: CustomTarget<Drawable>) =
        loadDrawable(url, context, options, target)

    /** Fetches the image into Glide's caches without showing it. */
    fun preloadImage(context: Context, url: String?) {
        Glide.with(context).load(url).preload()
    }
}
