/*
 * A RelativeLayout that inflates the tips layout, loads one drawable into its image and opens the
 * mission page when tapped. It slides horizontally between fully in place (translationX 0) and two
 * thirds of its width to the side. show and hide each cancel the other's running animator first.
 * Their listeners set animating while a run is going and set visible when it ends. Construction
 * also initialises HailiaoManager, and prepare and handleMessage do nothing.
 */
package com.bralefen.home.newuser.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.base.WeakHandler
import com.bralefen.hailiao.manager.HailiaoManager
import com.bralefen.home.R
import com.bralefen.utils.JumpUtils

/**
 * 新用户首页的小贴士
 */

class NewUserTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {

    private var imageView: ImageView? = null
    /**
     * Set true when a show run ends and false when a hide run ends.
     */
    private var visible: Boolean = true
    /**
     * Both listeners write this flag from their start and end callbacks. Under Android's Animator
     * contract, cancel sends onAnimationEnd after onAnimationCancel, so a cancelled run also
     * resets it and sets visible.
     */
    @Volatile
    private var animating = false
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null

    companion object {
        private const val TAG:String = "NewUserTipsView"
        const val TIPS_SIZE:Int = 8
    }

    init {
        initView(context)
        HailiaoManager.getInstance().init()

    }

    fun prepare() {

    }

    private fun initView(context: Context) {
        visible = true
        LayoutInflater.from(context).inflate(R.layout.new_user_tips_view, this)
        imageView = findViewById(R.id.q)

        // If the image view is not found, initView returns here, so no click listener is set and
        // prepare is skipped.
        GlideImageLoader.getInstance().loadDrawable(R.drawable.y, imageView ?: return, placeholderResId = 0)

        setOnClickListener(this::onTipClick)
        prepare()
    }

    override fun handleMessage(msg: Message) {

    }

    private fun onTipClick(v: View) {
        // 跳转到任务中心页面
        JumpUtils.H5Inner.from("demoapp://app.example/goto/mission?mission_id=0&type=1&special=newbie&task_enterance=task_entrance_from_main_tips")
                .start(v.context)
    }

    fun show() {
        val animator = hideAnimator
        if (animator != null && animator.isRunning) {
            hideAnimator?.cancel()
        }

        val translationX = translationX
        // Already in place, so no animator is created and showAnimator keeps any earlier one.
        if (translationX == 0.0f) {
            return
        }
        showAnimator = ObjectAnimator.ofFloat(this, "translationX", translationX, 0.0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    visible = true
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }
            })
        }

        // Both slides take 500 ms.
        showAnimator?.duration = 500
        showAnimator?.start()

    }

    fun hide() {
        val animator = showAnimator
        if (animator != null && animator.isRunning) {
            showAnimator?.cancel()
        }

        // The width is divided as an integer before conversion: a width of 100 gives 200 / 3 = 66,
        // so 66.0f, and a width of 300 gives 200.0f.
        var w: Float = width.times(2).div(3).toFloat()
        val translationX = translationX
        // An exact float match means the view is already fully slid out, so no new run starts.
        if (translationX == w) {
            return
        }
        hideAnimator = ObjectAnimator.ofFloat(this, "translationX", translationX, w)
        hideAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                visible = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

        })

        hideAnimator?.duration = 500
        hideAnimator?.start()


    }
}
