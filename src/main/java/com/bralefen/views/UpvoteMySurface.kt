/*
 * Draws a burst of upvote icons on a FrameLayout overlay at each tap position and batches the tap
 * count for reporting. Callers feed taps through addUpvote. Each tap restarts a 500 ms idle timer
 * on the WeakHandler and adds an icon that wobbles, fades and then removes itself. Every few taps
 * past the tenth, the running count also appears as digit images. When taps stop for 500 ms, reset
 * reports any unreported count, clears the streak state, hides the surface and posts an event that
 * allows vertical slides again.
 */
package com.bralefen.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.PorterDuff
import android.os.Message
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.CycleInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bralefen.R
import com.bralefen.base.WeakHandler
import com.bralefen.bean.event.AllowSlideUpDownEvent
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.ProomStateGetter
import com.bralefen.utils.DisplayUtils
import com.lidroid.xutils.BaseBean
import java.util.Random

class UpvoteMySurface(context: Context) : FrameLayout(context), WeakHandler.IHandler {

    /**
     * Taps not yet reported; reported at 20 or when the streak ends, and zeroed either way.
     */
    private var pendingReportNum = 0
    private var liveId: String? = null
    private var roomId: String? = null
    /**
     * Taps in the current streak; decides when the count badge appears and what number it shows.
     */
    private var upvoteCount = 0
    /**
     * Time of the last accepted tap in ms; 0 means no streak is running.
     */
    private var lastUpvoteTime: Long = 0L
    private var random = Random()
    /**
     * Spacing between count badges after the tenth tap, drawn once per streak from 2 to 6; 0 means
     * not drawn yet.
     */
    private var randomBaseNum = 0
    private var authorId: String? = null
    private var handler = WeakHandler(this)
    /**
     * A single instance, so removeCallbacks can cancel the pending reset before a new one is
     * posted.
     */
    private val resetRunnable = Runnable { reset() }
    private var listener: MyUpvoteListener? = null

    /**
     * Maps a fraction of a full turn to degrees, so a keyframe value of 0.125 means 45 degrees.
     */
    private var rotatePercentage: Property<ImageView, Float> = object : Property<ImageView, Float>(Float::class.java, "rotatePercentage") {
        override fun get(obj: ImageView): Float = obj.rotation / 360f
        override fun set(obj: ImageView, value: Float) {
            obj.rotation = value * 360
        }
    }

    /**
     * The handler only runs posted runnables, so there are no messages to handle.
     */
    override fun handleMessage(msg: Message?) {
    }

    /**
     * Returning true claims every touch that reaches this surface, which keeps those touches from
     * the views beneath it while it is shown.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    fun getWeakHandler(): WeakHandler = handler

    private fun addUpvoteView(x: Float, y: Float) {
        "---addUpvoteView---x:$x,y:$y"
        val imageView = ImageView(context)
        val lp = FrameLayout.LayoutParams(DisplayUtils.dip2px(48f), DisplayUtils.dip2px(48f))
        lp.leftMargin = x.toInt()
        lp.topMargin = y.toInt()
        // A non-zero style uses its own icons when the array is non-empty; otherwise the code uses
        // upvoteIcons, picking one at random.
        val icons = styleIcons?.takeIf { style != 0 && it.isNotEmpty() } ?: upvoteIcons
        val resId = icons[random.nextInt(icons.size)]
        // Only a non-zero style with a non-empty colour array tints the icon; MULTIPLY keeps the
        // drawable's shading.
        styleColors?.takeIf { style != 0 && it.isNotEmpty() }?.let {
            imageView.setColorFilter(it[random.nextInt(it.size)], PorterDuff.Mode.MULTIPLY)
        }
        EventBusManager.getInstance().getEventBus().post(UpvoteReceiveEvent(resId, -1))
        listener?.onUpvoteReceived(UpvoteReceiveEvent(resId, -1))
        imageView.setImageResource(resId)
        addView(imageView, lp)

        startUpvoteAnim(imageView)

        // The badge shows on tap 10 and then every randomBaseNum taps, so with 3 it appears at 10,
        // 13, 16 and so on. addUpvote sets randomBaseNum before calling here, so the modulo never
        // sees 0.
        if (upvoteCount >= 10 && (upvoteCount - 10) % randomBaseNum == 0) {
            showUpvoteNum(x, y)
        }
    }

    /**
     * Ends a streak. Reporting the leftover count means streaks shorter than 20 are still counted.
     * Zeroing randomBaseNum makes the next streak draw a new spacing. Hiding goes through
     * setVisibility, which also notifies the listener.
     */
    private fun reset() {
        if (pendingReportNum > 0) {
            reportUpvoteNum(pendingReportNum)
            pendingReportNum = 0
        }
        upvoteCount = 0
        randomBaseNum = 0
        lastUpvoteTime = 0L
        visibility = View.GONE
        EventBusManager.getInstance().getEventBus().post(AllowSlideUpDownEvent(true))
    }

    /**
     * Floats a view up 46 dp while shrinking and fading it, then removes it; fillAfter keeps the
     * faded end state until removal.
     */
    private fun animateUpvoteView(targetView: View, duration: Long = 400L) {
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.duration = duration

        // 移动动画
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, -DisplayUtils.dip2px(46f).toFloat())
        animationSet.addAnimation(translateAnimation)

        // 缩放动画
        val scaleAnimation = ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.interpolator = CycleInterpolator(1f)
        scaleAnimation.duration = duration
        animationSet.addAnimation(scaleAnimation)

        // 透明度动画
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        animationSet.addAnimation(alphaAnimation)

        // 设置动画监听
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // 动画结束后移除视图
                handler.post {
                    removeUpvoteView(targetView)
                }
            }
        })

        // 开始动画
        targetView.startAnimation(animationSet)
    }

    private fun removeUpvoteView(targetView: View) {
        // Remove the view from the surface
        removeView(targetView)
    }

    /**
     * Sends the count to FinderEventsManager and to ProomNetUtils. With no liveId nothing is sent,
     * but callers still zero the pending count, so those taps are never reported.
     */
    private fun reportUpvoteNum(num: Int) {
        "---reportUpvoteNum---num:$num,roomId:$roomId,liveId:$liveId,authorId:$authorId"
        if (liveId.isNullOrEmpty()) return

        FinderEventsManager.reportGiveThumbs(liveId, ProomStateGetter.businessLevel1, ProomStateGetter.businessLevel2, ProomStateGetter.businessLevel3, num.toString(), authorId)
        // The response is not acted on, and neither a failure nor an error number leads to another
        // attempt.
        ProomNetUtils.reportBusinessLevels(roomId, liveId, num, ProomStateGetter.businessLevel1, ProomStateGetter.businessLevel2, ProomStateGetter.businessLevel3, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {
                val errno = bean?.errno
                "---reportUpvoteNum---errno:$errno"
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                "---reportUpvoteNum---errno:$errno, msg:$msg"
            }

            override fun onResponse(response: BaseBean?) {
            }

        })
    }

    /**
     * Builds a badge 42 dp above the icon, made of a leading image and then one image per decimal
     * digit of upvoteCount. It scales the badge in, then hands it to animateUpvoteView.
     */
    private fun showUpvoteNum(x: Float, y: Float) {
        "---showUpvoteNum---upvoteCountShow:$upvoteCount,randomBaseNum:$randomBaseNum"
        val layout = LinearLayout(context)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(19f))
        lp.leftMargin = x.toInt()
        lp.topMargin = y.toInt() - DisplayUtils.dip2px(42f)

        val hImg = ImageView(context)
        hImg.setImageResource(R.drawable.na)
        val hLp = LinearLayout.LayoutParams(DisplayUtils.dip2px(21f), DisplayUtils.dip2px(19f))
        layout.addView(hImg, hLp)

        var upvoteNumTemp = upvoteCount
        // Digits come out least significant first, and each is inserted at index 1 after the
        // leading image, so they end up in reading order. For 123, 3 goes in first, then 2 before
        // it, then 1, giving [image, 1, 2, 3].
        while (upvoteNumTemp > 0) {
            val digit = upvoteNumTemp % 10
            val numberImg = ImageView(context)
            numberImg.setImageResource(numberIcons[digit])
            var width = DisplayUtils.dip2px(19f)
            // Digit 1 gets a 9 dp slot, 7 gets 17 dp, 4 gets 18 dp, and every other digit 19 dp.
            when (digit) {
                1 -> {
                    width = DisplayUtils.dip2px(9f)
                }

                7 -> {
                    width = DisplayUtils.dip2px(17f)
                }

                4 -> {
                    width = DisplayUtils.dip2px(18f)
                }
            }
            val numLp = LinearLayout.LayoutParams(width, DisplayUtils.dip2px(19f))
            numLp.leftMargin = DisplayUtils.dip2px(2f)
            layout.addView(numberImg, 1, numLp)
            upvoteNumTemp = upvoteNumTemp / 10
        }
        addView(layout, lp)

        startFadeScaleAnimation(layout, 400, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                animateUpvoteView(layout)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
    }

    /**
     * Pops a view in from scale 0 to 1.5 around its centre while fading it in; fillAfter holds it
     * visible until the next animation takes over.
     */
    private fun startFadeScaleAnimation(targetView: View, duration: Long, listener: Animation.AnimationListener) {
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.duration = duration

        val scaleAnimation = ScaleAnimation(0.0f, 1.5f, 0.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.interpolator = CycleInterpolator(1f)
        scaleAnimation.duration = duration
        animationSet.addAnimation(scaleAnimation)

        // 透明度动画
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        animationSet.addAnimation(alphaAnimation)

        // 设置动画监听
        animationSet.setAnimationListener(listener)

        // 开始动画
        targetView.startAnimation(animationSet)
    }

    /**
     * Runs a 600 ms wobble and an 800 ms accelerating fade together. The fade starts from the
     * wobble's start callback, and because it lasts longer, its end decides when the icon is
     * removed.
     */
    private fun startUpvoteAnim(imageView: ImageView) {
        val alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f)
        alpha.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 动画结束后移除视图
                removeUpvoteView(imageView)
            }
        })
        alpha.interpolator = AccelerateInterpolator()
        alpha.duration = 800

        // Rotation swings to -45, +45, 0, -45, +45 and back to 0 degrees; the last two swings take
        // 10% of the time each instead of 20%.
        val keyframeRotation1 = Keyframe.ofFloat(0.00f, 0.00f)
        val keyframeRotation2 = Keyframe.ofFloat(0.20f, -45 / 360f)
        val keyframeRotation3 = Keyframe.ofFloat(0.40f, 45 / 360f)
        val keyframeRotation4 = Keyframe.ofFloat(0.60f, 0.00f)
        val keyframeRotation5 = Keyframe.ofFloat(0.80f, -45 / 360f)
        val keyframeRotation6 = Keyframe.ofFloat(0.90f, 45 / 360f)
        val keyframeRotation7 = Keyframe.ofFloat(1.00f, 0.00f)

        val rotatePropertyHolder = PropertyValuesHolder.ofKeyframe(rotatePercentage, keyframeRotation1, keyframeRotation2, keyframeRotation3, keyframeRotation4, keyframeRotation5, keyframeRotation6, keyframeRotation7)

        val pulse = ObjectAnimator.ofPropertyValuesHolder(imageView, rotatePropertyHolder)
        pulse.duration = 600
        pulse.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                alpha.start()
            }
        })
        pulse.start()
    }

    /**
     * Takes a tap in surface coordinates and places its icon 46 dp above y.
     */
    fun addUpvote(x: Float, y: Float) {
        // Handles a tap that arrives more than 500 ms after the last one while the reset timer has
        // not yet run. It ends the streak here and drops this tap instead of starting a new
        // streak.
        if (lastUpvoteTime != 0L && System.currentTimeMillis() - lastUpvoteTime > 500) {
            reset()
            return
        }

        if (randomBaseNum == 0) {
            // nextInt(5) yields 0 to 4, so the badge spacing is 2 to 6 taps.
            randomBaseNum = 2 + random.nextInt(5)
            "本次随机的增加的基数是：$randomBaseNum"
        }
        lastUpvoteTime = System.currentTimeMillis()
        // Cancelling before posting again keeps exactly one reset pending, 500 ms after the latest
        // tap.
        handler.removeCallbacks(resetRunnable)
        handler.postDelayed(resetRunnable, 500)

        pendingReportNum++
        if (pendingReportNum >= 20) {
            reportUpvoteNum(pendingReportNum)
            pendingReportNum = 0
        }
        upvoteCount++
        addUpvoteView(x, y - DisplayUtils.dip2px(46f))
    }

    fun onRelease() {

    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    /** The room's upvote style: 0 draws the default hearts, another style the icons and colours it was given. */
    private var style = 0
    /**
     * Read only when style is non-zero; a null or empty array falls back to upvoteIcons, or to no
     * tint for colours.
     */
    private var styleIcons: IntArray? = null
    private var styleColors: IntArray? = null

    fun setStyle(style: Int) {
        this.style = style
    }

    fun setIcons(icons: IntArray?) {
        styleIcons = icons
    }

    fun setColors(colors: IntArray?) {
        styleColors = colors
    }

    fun setListener(listener: MyUpvoteListener?) {
        this.listener = listener
    }

    /**
     * Every visibility change, including the hide in reset, reaches the listener after the view
     * has updated.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        listener?.onVisibilityChanged(visibility)
    }

    companion object {
        @JvmField
        var upvoteIcons: IntArray = intArrayOf(
            R.drawable.ca, R.drawable.ga, R.drawable.ha, R.drawable.ia, R.drawable.ja, R.drawable.ka, R.drawable.la, R.drawable.ma
        )
        /**
         * showUpvoteNum uses entry d for digit d, so this array needs ten entries in digit order.
         */
        @JvmField
        var numberIcons: IntArray = intArrayOf(R.drawable.V9, R.drawable.W9, R.drawable.X9, R.drawable.Y9, R.drawable.Z9, R.drawable.aa, R.drawable.ba, R.drawable.da, R.drawable.ea, R.drawable.fa)
    }

    /**
     * Told about each icon shown and every visibility change of the surface.
     */
    interface MyUpvoteListener {
        fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent)
        fun onVisibilityChanged(visibility: Int)
    }
}
