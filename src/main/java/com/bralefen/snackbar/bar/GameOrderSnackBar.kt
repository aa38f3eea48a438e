/*
 * Shows a top-of-screen banner for a pushed game order, slides it in and out, and closes it after
 * a countdown. makeSnackBar clears the target container, builds the banner, binds the order data
 * and starts the countdown. The caller then calls attachAndAnimate, which adds the inflated
 * SnackbarLayout to the container and slides it down from above. When the timer finishes, or on an
 * upward fling on the layout, the listener's dismiss is called. This class's own dismiss cancels
 * the timer and slides the layout up before removing it. SnackbarLayout holds the inflated views,
 * formats the countdown and reports layout changes back, so the entry animation waits for a
 * measured height.
 */
package com.bralefen.snackbar.bar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.engine.glide.GlideImageLoader
import com.google.android.material.R as MaterialR
import com.bralefen.basecomponent.R
import com.bralefen.push.PushGameOrderBean
import com.bralefen.utils.DisplayUtils

class GameOrderSnackBar(parent: ViewGroup, context: Context) {

    private val parentView: ViewGroup
    private val context: Context
    private var container: ViewGroup? = null
    private var hostContext: Context? = null
    private var snackbarLayout: SnackbarLayout? = null
    /**
     * Set to true by makeSnackBar and to false by dismiss.
     */
    var isDismissed = false
    /**
     * Countdown length in milliseconds; show sets it from the order's duration in seconds before
     * the timer starts.
     */
    private var durationMs: Long = 0
    private var countDownTimer: CountDownTimer? = null

    private val animationDuration: Int // 动画时长（毫秒）
    private var listener: PushGameOrderBean.GameOrderListener? = null


    companion object {

        /**
         * 创建并配置 GameOrderSnackBar 实例。
         *
         * @param context 上下文。
         * @param viewGroup 放置横幅的父容器。
         * @param gameOrder 游戏订单数据对象。
         * @param listener 横幅事件回调。
         * @return 新创建的 GameOrderSnackBar 实例。
         */
        @JvmStatic
        fun makeSnackBar(
            context: Context,
            viewGroup: ViewGroup,
            gameOrder: PushGameOrderBean,
            listener: PushGameOrderBean.GameOrderListener
        ): GameOrderSnackBar {

            // 在创建新横幅前清理容器，确保只允许一个横幅存在。
            if (viewGroup.childCount > 0) {
                // Any other views in this container are removed as well.
                viewGroup.removeAllViews()
            }

            val snackBar = GameOrderSnackBar(viewGroup, context)

            snackBar.listener = listener

            snackBar.isDismissed = true

            // The banner is not attached here: show only binds data and starts the countdown, so
            // the caller must still call attachAndAnimate.
            snackBar.show(listener, gameOrder)

            return snackBar

        }
    }

    init {
        parentView = parent
        this.context = context

        this.animationDuration = 250

        container = parent
        hostContext = context

        // Inflating with the container as root but without attaching gives layout parameters of
        // the container's type, which attachAndAnimate checks for FrameLayout. The root of this
        // layout has to be a SnackbarLayout or the cast throws.
        snackbarLayout = LayoutInflater.from(context).inflate(
            R.layout.j,
            container,
            false
        ) as SnackbarLayout?

        val layoutParams = snackbarLayout?.layoutParams
        // Width is the full screen width in pixels; in a frame container it fills the parent
        // inside the side margins, set on attach.
        layoutParams?.width = DisplayUtils.getScreenWidth()

    }


    private fun animateViewIn() {
        val viewToAnimate: View = snackbarLayout!!
        // The view starts one full height above its resting place: a 200 px tall banner begins at
        // -200 and slides to 0 over 250 ms. The height is 0 before layout, which is why
        // attachAndAnimate waits for layout.
        ViewCompat.setTranslationY(viewToAnimate, -viewToAnimate.height.toFloat())
        val translationAnimator = ViewCompat.animate(snackbarLayout!!)
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animationDuration.toLong())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                }

                override fun onAnimationStart(view: View) {
                }
            })
        translationAnimator.start()
    }

    private fun animateViewOut() {
        val viewToAnimate: View = snackbarLayout!!
        // Slides up by its own height and is removed only when the animation ends, so it stays in
        // the container while it moves out.
        val translationAnimator = ViewCompat.animate(viewToAnimate)
            .translationY(-viewToAnimate.height.toFloat())
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animationDuration.toLong())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    removeFromParent()
                }

                override fun onAnimationStart(view: View) {
                }
            })
        translationAnimator.start()
    }

    private fun removeFromParent() {
        // Does nothing when the layout is not attached to a ViewGroup.
        val parent = snackbarLayout?.parent
        if (parent is ViewGroup) {
            parent.removeView(snackbarLayout)
        }
    }

    private fun startCountdown() {
        // Ticks every second on the thread that created it. With a 90 s order, durationMs is
        // 90000; a tick at 89500 ms left gives 89 s by integer division, which shows as "
        // 1:29后关闭".
        countDownTimer = object : CountDownTimer(durationMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val remainingSeconds = millisUntilFinished / 1000
                updateCountdown(remainingSeconds.toInt())
            }

            override fun onFinish() {
                // When time runs out, the listener decides how to close; this class does not
                // remove the banner here.
                listener?.dismiss()
            }
        }.start()
    }

    fun dismiss() {
        // Cancelling first keeps onFinish from calling the listener after the banner is gone.
        countDownTimer?.cancel()
        isDismissed = false
        // A layout that is not visible is removed at once instead of being animated.
        if (snackbarLayout?.visibility == View.VISIBLE) {
            animateViewOut()
        } else {
            removeFromParent()
        }

    }

    fun show(listener: PushGameOrderBean.GameOrderListener, pushGameOrderBean: PushGameOrderBean) {
        snackbarLayout?.bindData(listener, pushGameOrderBean)

        // The order's duration is in seconds. A value of 0 or less gives a timer that calls
        // onFinish as soon as it starts.
        durationMs = pushGameOrderBean.duration * 1000L

        startCountdown()
    }

    fun updateCountdown(time: Int) {
        snackbarLayout?.setCountdownText(time)

    }

    fun attachAndAnimate() {

        // The view is attached only once; a second call goes straight to the animation checks.
        if (snackbarLayout?.parent == null) {
            val layoutParams = snackbarLayout?.layoutParams

            // Inside a FrameLayout, the screen width set in init is replaced by the full parent
            // width, centred horizontally.
            if (layoutParams is FrameLayout.LayoutParams) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                // 设置左右边距
                layoutParams.leftMargin = DisplayUtils.dpToPx(10f)
                layoutParams.rightMargin = DisplayUtils.dpToPx(10f)
            }

            container?.addView(snackbarLayout)

        }
        // 已完成布局时直接执行进入动画，否则等布局完成后再执行
        if (snackbarLayout != null && ViewCompat.isLaidOut(snackbarLayout!!)) {
            animateViewIn()
            return
        }
        // The height is unknown until the first layout with changed bounds, so the animation runs
        // from onLayout. The listener then clears itself so later relayouts do not replay the
        // animation.
        snackbarLayout?.layoutChangeListener = object : SnackbarLayout.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int
            ) {
                animateViewIn()
                snackbarLayout?.layoutChangeListener = null
            }
        }

        // The layout's upward-fling handler calls dismiss on this listener.
        snackbarLayout?.listener = listener
    }

    /**
     * Root view of the banner layout; it holds the child views, the countdown text and the swipe
     * handling.
     */
    class SnackbarLayout(mContext: Context, attrs: AttributeSet?) :
        LinearLayout(mContext, attrs) {

        companion object

        var layoutChangeListener: OnLayoutChangeListener? = null
        private val context: Context

        private var bgImageView: ImageView? = null
        private var titleView: TextView? = null
        private var subTitleView: TextView? = null
        private var buttonContainer: LinearLayout? = null
        private var btnImageView: ImageView? = null
        private var buttonTextView: TextView? = null
        private var countdownView: TextView? = null
        private val maxWidth: Int

        private var gestureDetector: GestureDetector? = null

        var listener: PushGameOrderBean.GameOrderListener? = null

        init {
            context = mContext

            // Reads the Material snackbar attributes from the XML tag. maxWidth stays -1 when it
            // is not given, and elevation is applied only when set. The typed array must be
            // recycled after reading.
            val ta =
                getContext().obtainStyledAttributes(attrs, MaterialR.styleable.SnackbarLayout)

            maxWidth = ta.getDimensionPixelSize(
                MaterialR.styleable.SnackbarLayout_android_maxWidth, -1
            )
            if (ta.hasValue(MaterialR.styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(
                    this,
                    ta.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat()
                )
            }
            ta.recycle()

            // Being clickable makes super.onTouchEvent claim ACTION_DOWN, so the later move and up
            // events reach onTouchEvent and the gesture detector.
            this.isClickable = true

            // The content is inflated into this view during construction, so its children exist by
            // the time onFinishInflate looks them up.
            LayoutInflater.from(getContext()).inflate(R.layout.snackbar_game_order_content, this)

            ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
            this.gravity = Gravity.CENTER_HORIZONTAL
        }

        /**
         * Does nothing when the view is not attached.
         */
        fun removeFromParent() {
            if (this.parent is ViewGroup) {
                (this.parent as ViewGroup).removeView(this)
            }
        }

        /**
         * Images load outside the try block. Inside it, each color string goes through
         * Color.parseColor, which throws on a malformed value and skips every later step in the
         * block, leaving the remaining texts and colors unset.
         */
        fun bindData(listener: PushGameOrderBean.GameOrderListener, pushGameOrderBean: PushGameOrderBean) {
            bgImageView?.let {
                GlideImageLoader.getInstance().loadImage(
                    pushGameOrderBean.bgImage,
                    it
                )
            }

            try {
                titleView?.let {
                    it.text = pushGameOrderBean.title
                    it.setTextColor(Color.parseColor(pushGameOrderBean.titleColor))
                }

                subTitleView?.let {
                    it.text = pushGameOrderBean.subTitle
                    it.setTextColor(Color.parseColor(pushGameOrderBean.subTitleColor))
                }

                val background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // A 211 dp radius, which is 633 px at density 3, is larger than half of a
                    // normal button height, so the ends are drawn fully rounded.
                    cornerRadius = 211f * resources.displayMetrics.density
                    setColor(Color.parseColor(pushGameOrderBean.buttonBgColor))
                }

                buttonContainer?.background = background

                btnImageView?.let {
                    GlideImageLoader.getInstance().loadImage(
                        pushGameOrderBean.btnImage,
                        it
                    )
                }

                buttonTextView?.let {
                    it.text = pushGameOrderBean.buttonText
                    it.setTextColor(Color.parseColor(pushGameOrderBean.buttonTextColor))
                }

            } catch (e: Exception) {
                "---initData---e:${e}"
            }

            // The click handler is set even when binding failed. A tap passes the order's scheme
            // to the listener and removes this layout at once, with no slide-out animation.
            buttonContainer?.setOnClickListener {
                listener.onSelected(pushGameOrderBean.scheme)
                removeFromParent()
            }
        }

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            ev.action
            return super.dispatchTouchEvent(ev)
        }

        fun setCountdownText(time: Int) {
            val countdownText: String

            // Zero or negative seconds show the finished text.
            if (time <= 0) {
                countdownText = "0:00后关闭" // 处理倒计时结束状态
            } else {
                // For example, 125 s gives 2 min and 5 s, shown as " 2:05后关闭", with a leading
                // space from the width-2 minutes field.
                val minutes = time / 60
                val seconds = time % 60

                // 分钟使用 %2d 格式，秒数补零到两位
                countdownText = "${String.format("%2d:%02d", minutes, seconds)}后关闭"
            }

            countdownView?.text = countdownText
        }

        override fun onFinishInflate() {
            super.onFinishInflate()

            // Each cast throws if its id is missing from the content layout or belongs to a view
            // of another type.
            bgImageView = findViewById<View>(R.id.h) as ImageView
            titleView = findViewById<View>(R.id.m0) as TextView
            subTitleView = findViewById<View>(R.id.V) as TextView
            buttonContainer = findViewById<View>(R.id.t) as LinearLayout
            btnImageView = findViewById<View>(R.id.k) as ImageView
            buttonTextView = findViewById<View>(R.id.X) as TextView
            countdownView = findViewById<View>(R.id.l0) as TextView

            gestureDetector =
                GestureDetector(getContext(), object : GestureDetector.OnGestureListener {
                    override fun onDown(e: MotionEvent): Boolean {
                        return false
                    }

                    override fun onShowPress(e: MotionEvent) {
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return false
                    }

                    override fun onScroll(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float
                    ): Boolean {
                        return false
                    }

                    override fun onLongPress(e: MotionEvent) {
                    }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        // Without the start event there is no point to measure the swipe from.
                        if (e1 == null) return false

                        // Thresholds are in pixels. A fling from y 100 up to y 50 covers 50 px,
                        // which is more than 40, so with any nonzero vertical speed it asks the
                        // listener to dismiss.
                        val swipeDistance = 40
                        val swipeVelocity = 0

                        // 上滑（终点 Y < 起点 Y）且垂直速度大于阈值
                        if (e1.y - e2.y > swipeDistance && Math.abs(velocityY) > swipeVelocity) {
                            listener?.dismiss()
                        }
                        // 下滑（终点 Y > 起点 Y）且水平速度大于阈值
                        else if (e2.y - e1.y > swipeDistance && Math.abs(velocityX) > swipeVelocity) {

                        }

                        // onTouchEvent ignores the detector's result, so this return value has no
                        // effect there.
                        return false
                    }
                })
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)

            // Only changed bounds are reported, so a relayout at the same position does not call
            // the listener.
            if (changed) {
                layoutChangeListener?.onLayoutChange(this, left, top, right, bottom)
            }
        }

        private var downY = 0f
        private var upY = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {

            // Every event goes to the detector first, whatever this method returns.
            gestureDetector?.onTouchEvent(event)

            if (event.action == MotionEvent.ACTION_DOWN) {
                downY = event.y
                "---onTouchEvent---y1:${downY}"
            }

            if (event.action == MotionEvent.ACTION_UP) {
                upY = event.y
                "---onTouchEvent---y2:${upY}"

                // A finger that moved 6 px or more vertically consumes the up event, so super does
                // not turn the drag into a click. For example, down at 20 and up at 30 is a 10 px
                // move.
                val swipeDistance = Math.abs(downY - upY)
                if (swipeDistance >= 6) {
                    return true
                }
            }

            return super.onTouchEvent(event)
        }

        interface OnLayoutChangeListener {
            fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int
            )
        }
    }
}
