package com.engine.glide

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * An animated picture to load into [view] at [width] x [height]. [isValid] is asked when the result
 * arrives: once it says no, the result is dropped and no failure is reported. [onFailure] gets a
 * failed load.
 */
class ControlledAnimationRequest(
    val url: String,
    val view: ImageView,
    val width: Int,
    val height: Int,
    val isValid: () -> Boolean,
    val onFailure: (ControlledAnimationFailure) -> Unit,
)

/** A failed controlled load, with Glide's error (null when Glide gave none). */
data class ControlledAnimationFailure(val cause: GlideException?)

/**
 * The caller's control over a controlled load: [play] starts the load (a later call restarts the
 * shown animation), [cancel] stops the animation and clears the load, after which [play] does
 * nothing.
 */
class ControlledAnimationHandle internal constructor(private val request: ControlledAnimationRequest) {
    private var target: Target<Drawable>? = null
    private var cancelled = false

    fun play() {
        if (cancelled) return
        if (target != null) {
            (request.view.drawable as? Animatable)?.start()
            return
        }
        target = Glide.with(request.view).load(request.url)
            .override(request.width, request.height)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    if (!cancelled && request.isValid()) request.onFailure(ControlledAnimationFailure(e))
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean,
                ): Boolean = cancelled || !request.isValid()
            })
            .into(request.view)
    }

    fun cancel() {
        cancelled = true
        (request.view.drawable as? Animatable)?.stop()
        target?.let { Glide.with(request.view).clear(it) }
        target = null
    }
}
