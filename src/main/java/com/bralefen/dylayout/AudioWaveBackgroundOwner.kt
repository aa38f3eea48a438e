/*
 * Keeps one non-interactive ImageView at the bottom of a given FrameLayout, sized and placed to a
 * bounds rectangle, and asks the injected loader to play an animation from a trimmed URL into it.
 * update is the only entry point: it tears everything down through reset whenever the URL,
 * eligibility, root or bounds no longer allow display, and it issues at most one request until the
 * next reset. An epoch counter, raised by each reset and each request, makes a request's
 * still-current check return false once its view is replaced or torn down.
 */
package com.bralefen.dylayout

import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.engine.glide.ControlledAnimationFailure
import com.engine.glide.ControlledAnimationHandle
import com.engine.glide.ControlledAnimationRequest
import com.engine.glide.GlideImageLoader
import com.engine.logfile.logMessage

class AudioWaveBackgroundOwner(
    private val loader: (ControlledAnimationRequest) -> ControlledAnimationHandle =
        {
            GlideImageLoader.Companion
                .getInstance()
                .loadControlledAnimation(it)
        },
    private val failureLogger: (ControlledAnimationFailure) -> Unit =
        {
            logMessage("SeatAudioWave", "background failure=$it")
        },
) {
    private var url = ""
    // Raised by every reset and every new request; each request captures its value, so any later
    // raise marks that request stale.
    private var epoch = 0L
    private var requested = false
    // Cleared only when the URL changes, so failureLogger fires once per URL even across resets
    // and repeated requests.
    private var failed = false
    private var root: FrameLayout? = null
    private var imageView: ImageView? = null
    private var handle: ControlledAnimationHandle? = null
    private val diagnostics = AudioWaveDiagnostics("background")

    fun isMounted(root: FrameLayout): Boolean = this.root === root && imageView?.parent === root

    fun reset() {
        // The epoch is raised before the handle is cancelled, so the check of any in-flight
        // request already returns false.
        epoch += 1
        requested = false
        handle?.cancel()
        handle = null
        imageView
            ?.also { view ->
                view.setImageDrawable(null)
                (view.parent as? ViewGroup)?.removeView(view)
            }
        imageView = null
        root = null
    }

    fun update(
        value: String,
        eligible: Boolean,
        root: FrameLayout?,
        bounds: Rect?,
    ) {
        val audioUrl = value.trim()
        diagnostics.logIfChanged(
            "qualification",
            "url=${audioUrl.isNotEmpty()} eligible=$eligible root=${root != null} bounds=$bounds",
        )
        // URLs are compared after trimming, so " a" and "a" count as the same URL and cause no
        // reload.
        if (audioUrl != url) {
            reset()
            url = audioUrl
            failed = false
        }
        if (!eligible || audioUrl.isEmpty() || root == null || bounds == null || bounds.width() <= 0 || bounds.height() <= 0) {
            reset()
            return
        }
        // Moving to another root drops the old view and request; the block below then creates a
        // new view in the new root.
        if (this.root !== root) reset()
        if (imageView == null) {
            this.root = root
            imageView =
                ImageView(root.context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    isClickable = false
                    isFocusable = false
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    // Index 0 puts the view beneath the root's other children.
                    root.addView(this, 0)
                }
        }
        val params =
            FrameLayout.LayoutParams(bounds.width(), bounds.height()).apply {
                leftMargin = bounds.left
                topMargin = bounds.top
            }
        // Only re-apply layout params when the placement actually changed
        val current = imageView?.layoutParams as? FrameLayout.LayoutParams
        if (current == null || current.width != params.width || current.height != params.height ||
            current.leftMargin != params.leftMargin || current.topMargin != params.topMargin
        ) {
            imageView?.layoutParams = params
        }
        diagnostics.logThrottled("resource") { describeState(root) }
        // Placement is refreshed on every call, but the load is issued only once until reset
        // clears requested.
        if (requested) return
        requested = true
        // epoch + 1 is the value currentEpoch takes on the next line.
        diagnostics.logIfChanged("request", "epoch=${epoch + 1} width=${bounds.width()} height=${bounds.height()}")
        val currentEpoch = ++epoch
        val view = imageView ?: return
        handle =
            loader(
                ControlledAnimationRequest(
                    audioUrl,
                    view,
                    bounds.width(),
                    bounds.height(),
                    {
                        // Stays true only while no reset or newer request has happened and the
                        // same view is still mounted in the same root.
                        currentEpoch == epoch && requested && imageView === view && this.root === root
                    },
                    { failure ->
                        diagnostics.logIfChanged("failure", "epoch=$currentEpoch kind=$failure")
                        if (!failed) {
                            failed = true
                            failureLogger(failure)
                        }
                        view.setImageDrawable(null)
                    },
                ),
            ).also { it.play() }
    }

    private fun describeState(root: FrameLayout): String {
        val drawable = imageView?.drawable
        return "ready=${drawable != null} type=${drawable?.javaClass?.simpleName} running=${(drawable as? Animatable)?.isRunning} mounted=${isMounted(root)}"
    }
}
