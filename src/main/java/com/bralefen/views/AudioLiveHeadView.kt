package com.bralefen.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.bean.AuchorBean
import com.engine.glide.GlideImageLoader

/**
 * The anchor's head in audio-only live mode: the avatar and nickname, with a ring around the
 * avatar that pulses while the anchor speaks. [setContinueAnim] false stops a running pulse and
 * keeps it from starting until it is set true again.
 */
class AudioLiveHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    val ringView = View(context)
    val avatarView = ImageView(context)
    val nicknameView = TextView(context)
    private val speakerAnimator: ValueAnimator
    private var continueAnim = true
    private var speaking = false

    init {
        val ringSize = (112 * density).toInt()
        val avatarSize = (88 * density).toInt()
        ringView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke((3 * density).toInt(), Color.WHITE)
        }
        ringView.alpha = 0f
        addView(ringView, LayoutParams(ringSize, ringSize, Gravity.CENTER))
        avatarView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(avatarView, LayoutParams(avatarSize, avatarSize, Gravity.CENTER))
        nicknameView.setTextColor(Color.WHITE)
        nicknameView.gravity = Gravity.CENTER
        addView(nicknameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL).apply { topMargin = (ringSize / 2 + 16 * density).toInt() })
        speakerAnimator = ObjectAnimator.ofPropertyValuesHolder(
            ringView,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.3f)
        ).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
    }

    /** Shows the anchor's avatar and nickname; null clears them. */
    fun setAnchor(anchor: AuchorBean?) {
        nicknameView.text = anchor?.nickname ?: ""
        GlideImageLoader.getInstance().loadImage(anchor?.avatar, avatarView)
    }

    fun setContinueAnim(continueAnim: Boolean) {
        this.continueAnim = continueAnim
        if (!continueAnim) {
            stopSpeakerAnimation()
        }
    }

    fun isSpeakerAnimating(): Boolean = speaking

    fun startSpeakerAnimation() {
        if (!continueAnim || speaking) {
            return
        }
        speaking = true
        speakerAnimator.start()
    }

    fun stopSpeakerAnimation() {
        speaking = false
        speakerAnimator.cancel()
        ringView.scaleX = 1f
        ringView.scaleY = 1f
        ringView.alpha = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopSpeakerAnimation()
    }
}
