package com.bralefen.detail.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.main.activedialog.bean.ProomFollowBean
import com.bralefen.utils.DisplayUtils

/**
 * Shows avatar images overlapping at a fixed step inside a container. With fewer than three
 * avatars they stay still. With three or more, startAnimation runs a one-second cycle: avatars[0]
 * fades in at the left edge, the others slide one step right, and the last one fades out. One
 * second after each cycle ends, the list is rotated so its last avatar moves to the front, and the
 * cycle starts again.
 */
@StabilityInferred(parameters = 0)
class AvatarScrollAnimationView : RelativeLayout {
    private val simpleName: String = AvatarScrollAnimationView::class.java.simpleName
    /**
     * A 24dp avatar placed every 18dp overlaps its neighbour by 6dp.
     */
    private var avatarWidth: Int = DisplayUtils.dpToPx(24f)
    private var avatarStep: Int = DisplayUtils.dpToPx(18f)
    private var avatars: ArrayList<ImageView> = ArrayList()
    private var mroot: RelativeLayout? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val root = View.inflate(context, R.layout.view_avatar_scroll_animation, this)
        mroot = root.findViewById(R.id.rl_container)
    }

    fun getAvatars(): ArrayList<ImageView> {
        return avatars
    }

    fun getAvatarStep(): Int {
        return avatarStep
    }

    /**
     * Width is one full avatar plus one step for each further avatar. Example: num=3 gives 24 +
     * 2*18 = 60dp.
     */
    fun updateContainerWidth(num: Int) {
        val width = avatarWidth + (num - 1) * avatarStep
        var params = mroot?.layoutParams as RelativeLayout.LayoutParams?
        if (params == null) {
            params = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            params.width = width
        }
        mroot?.layoutParams = params
    }

    /**
     * The container width is computed from list.size, not from the number of ImageViews added.
     */
    fun loadAvatars(list: List<ProomFollowBean>) {
        for (item in list) {
            if (item != null) {
                val imageView = ImageView(context)
                imageView.layoutParams = RelativeLayout.LayoutParams(avatarWidth, avatarWidth)
                GlideImageLoader.getInstance().loadImage(
                    item.avatar,
                    imageView
                )
                avatars.add(imageView)
            }
        }
        updateContainerWidth(list.size)
        layoutAvatars()
    }

    fun layoutAvatars() {
        //将要添加到父容器的view
        if (avatars.size < 3) {
            for (i in avatars.size - 1 downTo 0) {
                val imageView = avatars[i]
                (imageView.layoutParams as RelativeLayout.LayoutParams).leftMargin =
                    i * avatarStep
                mroot?.addView(imageView)
            }
        } else {
            startAnimation()
        }
    }

    /**
     * Each call builds a new animator and rebuilds all child views from the current order of
     * avatars.
     */
    fun startAnimation() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.setDuration(1000)
        valueAnimator.setRepeatCount(0)

        //清空父容器所有子View
        mroot?.removeAllViews()
        //初始参数设置
        for (i in avatars.size - 1 downTo 1) {
            // Example with 4 avatars: indices 3, 2 and 1 start at 2, 1 and 0 steps, and the
            // animation moves each to i steps. avatars[0] waits invisible at 0.
            val temp = avatars[i]
            (temp!!.layoutParams as RelativeLayout.LayoutParams).leftMargin = (i - 1) * avatarStep
            mroot?.addView(temp)
        }
        val last = avatars[0]
        (last!!.layoutParams as RelativeLayout.LayoutParams).leftMargin = 0
        last.alpha = 0f
        mroot?.addView(last)

        //整个动画从底部到右移动的距离
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // distance runs from 0 to one full step over the animation.
            val distance = getAvatarStep() * value
            for (i in getAvatars().size - 1 downTo 0) {
                val imageView = getAvatars()[i] as ImageView
                val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams
                if (i == 0) {
                    //最后的一个元素，渐变入场到底部
                    imageView.alpha = value
                } else if (i == getAvatars().size - 1) {
                    //第一个元素，甩出区域，渐变消失
                    imageView.alpha = 1 - value
                    // The outgoing avatar ends at (size-1) steps, just inside the width that
                    // updateContainerWidth gives for this count.
                    layoutParams.leftMargin = ((i - 1) * getAvatarStep() + distance).toInt()
                } else {
                    layoutParams.leftMargin = ((i - 1) * getAvatarStep() + distance).toInt()
                }
                imageView.setLayoutParams(layoutParams)
            }
        }

        //另外监听动画状态，动画结束时，重构view的UI
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Taking the last avatar and inserting it at index 0 makes it the one that fades
                // in on the next cycle. Each cycle takes 2 seconds: 1 second of animation and a 1
                // second pause.
                postDelayed(Runnable { //将最后一个元素移动到第一个
                    val first = getAvatars()[getAvatars().lastIndex]
                    getAvatars().removeLast()
                    getAvatars().add(0, first)
                    startAnimation()
                }, 1000)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        valueAnimator.start()
    }
}
