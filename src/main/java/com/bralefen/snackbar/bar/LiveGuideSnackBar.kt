/*
 * Builds a guide bar inside a given ViewGroup, slides it down from above, shows a countdown, and
 * removes it after a button tap, a swipe or a dismiss driven by SnackbarManager. The outer class
 * inflates a SnackbarLayout and registers with SnackbarManager through managerCallback, whose show
 * and dismiss requests are posted to a main-looper WeakHandler. It also runs the slide-in and
 * slide-out animations. The nested SnackbarLayout fills its child views from the dialog data and
 * pulses while attached. It reports clicks and close events and forwards results to a
 * LiveGuideBarListener. The usual order is create(), then attachView(), then slideIn() once the
 * view is laid out, then SnackbarManager.onShown.
 */
package com.bralefen.snackbar.bar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.engine.glide.GlideImageLoader
import com.google.android.material.R as MaterialR
import com.google.android.material.behavior.SwipeDismissBehavior
import com.bralefen.base.WeakHandler
import com.bralefen.basecomponent.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.push.bean.PushNewUserWatchLiveNewBean
import com.bralefen.resources.utils.Resource
import com.bralefen.snackbar.SnackBarBaseActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.lidroid.xutils.BaseBean

/**
 * Holds one inflated SnackbarLayout for its whole life and adds it to, and removes it from, the
 * parent ViewGroup passed in.
 */
class LiveGuideSnackBar(private val parent: ViewGroup, private val context: Context) {
    private val wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT

    private val matchSize = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Milliseconds used by both slideIn and slideOut.
     */
    private val animDuration = 250

    private val dismissDuration = 180

    /**
     * Message codes read by the handler in init, so that manager callbacks turn into attachView or
     * removeFromParent calls.
     */
    private val showMessage = 0

    private val dismissMessage = 1

    /**
     * Set to true by create() when a listener is given, and cleared by hide(), so callers can ask
     * isPersistent() whether the bar has been hidden yet.
     */
    private var persistent = false

    /**
     * Seconds shown in the action button label by bind(); create() must set it before bind() runs.
     */
    private var duration = 0

    private var listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener? = null

    private var handler: WeakHandler? = null

    private var container: ViewGroup? = parent

    private var inflateContext: Context? = context

    private var snackbarView: SnackbarLayout? = null

    /**
     * SnackbarManager identifies this bar by this callback object, and every manager query below
     * passes it. Its methods only post messages, so the view work always runs on the main looper.
     */
    private val managerCallback = object : SnackbarManager.Callback {
        override fun dismiss(event: Int) {

            // The manager's dismiss event travels as arg1 and the bar itself as obj; the handler's
            // dismiss branch ignores the event and only detaches the view.
            handler?.sendMessage(handler?.obtainMessage(dismissMessage, event, 0, this@LiveGuideSnackBar)!!)
        }

        override fun show() {
            handler?.sendMessage(handler?.obtainMessage(showMessage, this@LiveGuideSnackBar)!!)
        }
    }

    init {
        // Created on the main looper whatever thread builds the bar; each message casts obj back
        // to LiveGuideSnackBar.
        handler = WeakHandler({
            when (it.what) {
                showMessage -> {
                    (it.obj as LiveGuideSnackBar).attachView()
                }
                dismissMessage -> {
                    (it.obj as LiveGuideSnackBar).removeFromParent()
                }
            }
        }, Looper.getMainLooper())
        // Inflated against the container but not attached, so its layoutParams get the container's
        // type. attachView checks that type to choose between swipe behaviour and centred margins.
        snackbarView = LayoutInflater.from(context).inflate(R.layout.live_guide_snackbar, container, false) as SnackbarLayout
        // Sets the bar to the full screen width before it is added; attachView may then add side
        // margins for a FrameLayout container.
        snackbarView?.layoutParams?.width = com.bralefen.utils.DisplayUtils.getScreenWidth()
    }

    private fun slideIn() {
        // Starts exactly one view height above its resting place. For a 300 px tall bar,
        // translationY goes from -300 to 0 over 250 ms.
        ViewCompat.setTranslationY(snackbarView!!, -snackbarView!!.height.toFloat())
        ViewCompat.animate(snackbarView!!).translationY(0f).setInterpolator(DecelerateInterpolator()).setDuration(animDuration.toLong()).setListener(
                object : ViewPropertyAnimatorListenerAdapter() {
                    override fun onAnimationStart(view: View) {
                    }

                    override fun onAnimationEnd(view: View) {
                        // SnackbarManager hears that the bar is shown only after the slide has
                        // finished, not when it starts.
                        SnackbarManager.getInstance().onShown(managerCallback)
                    }
                }
        ).start()
    }

    private fun slideOut() {
        // Mirrors slideIn and detaches the view only when the animation ends, so the bar stays in
        // the hierarchy while it moves out.
        ViewCompat.animate(snackbarView!!).translationY(-snackbarView!!.height.toFloat()).setInterpolator(DecelerateInterpolator()).setDuration(animDuration.toLong()).setListener(
                object : ViewPropertyAnimatorListenerAdapter() {
                    override fun onAnimationEnd(view: View) {
                        removeFromParent()
                    }

                    override fun onAnimationStart(view: View) {

                    }
                }
        ).start()
    }

    private fun dispatchDismiss(event: Int) {
        // Passes the event code to SnackbarManager under this bar's callback; the swipe listener
        // sends 0.
        SnackbarManager.getInstance().dismiss(managerCallback, event)
    }

    private fun removeFromParent() {
        // Looks up the current parent rather than using container, and does nothing when the view
        // is already detached.
        val parent = snackbarView?.parent
        if (parent is ViewGroup) {
            parent.removeView(snackbarView)
        }
    }

    fun updateCountdown(time: Int) {
        // Only changes the action button label; it does not schedule anything, so the caller must
        // call it once per tick.
        snackbarView?.setCountdown(time)
    }

    fun setPersistent(persistent: Boolean) {
        this.persistent = persistent
    }

    /**
     * 先attachView,再slideIn
     */
    fun attachView() {

        // Adds the view only when it has no parent, so repeated calls do not add it twice. The
        // listeners below are still replaced, and slideIn still runs on every call.
        if (snackbarView?.parent == null) {
            val lp = snackbarView?.layoutParams
            // 设置手势滑动
            if (lp is CoordinatorLayout.LayoutParams) {
                val behavior = Behavior()
                //左右滑动
                behavior.setStartAlphaSwipeDistance(0.1f)
                // The bar starts fading after a drag of 10% of its width and is fully faded at
                // 60%, in either horizontal direction.
                behavior.setEndAlphaSwipeDistance(0.6f)
                behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY)
                behavior.setListener(object : SwipeDismissBehavior.OnDismissListener {

                    override fun onDismiss(view: View) {
                        // A completed swipe goes through SnackbarManager with event 0 instead of
                        // detaching the view directly.
                        dispatchDismiss(0)
                    }

                    override fun onDragStateChanged(state: Int) {
                        // The manager timeout is cancelled while the bar is being dragged or
                        // settling and restored once it is idle again.
                        when (state) {
                            SwipeDismissBehavior.STATE_DRAGGING, SwipeDismissBehavior.STATE_SETTLING ->
                                SnackbarManager.getInstance()?.cancelTimeout(managerCallback)
                            SwipeDismissBehavior.STATE_IDLE ->
                                SnackbarManager.getInstance()?.restoreTimeout(managerCallback)
                        }
                    }

                })
                lp.setBehavior(behavior)
            } else if (lp is FrameLayout.LayoutParams) {
                // In a FrameLayout the full-width bar is centred and given 10 dp margins on both
                // sides.
                lp.gravity = Gravity.CENTER_HORIZONTAL
                lp.leftMargin = com.bralefen.utils.DisplayUtils.dip2px(10f)
                lp.rightMargin = com.bralefen.utils.DisplayUtils.dip2px(10f)
            }

            container?.addView(snackbarView)
        }

        snackbarView?.setAttachListener(object : SnackbarLayout.OnAttachStateChangeListener {
            override fun onSwipeDismiss() {

            }

            override fun onViewAttachedToWindow(v: View?) {

            }

            // Removal is posted rather than run inside the detach callback, and only while the
            // manager still counts this bar as current or next.
            override fun onViewDetachedFromWindow(v: View?) {
                if (isCurrentOrNext) {
                    handler?.post { removeFromParent() }
                }
            }
        })

        // Before the first layout the height is 0, and slideIn would then animate from 0 to 0. So
        // the slide waits for a layout that changes the bounds, runs once, and then drops the
        // listener so later relayouts do not replay it.
        if (snackbarView == null || !ViewCompat.isLaidOut(snackbarView!!)) {
            snackbarView?.setLayoutChangeListener(object : SnackbarLayout.OnLayoutChangeListener {
                override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
                    slideIn()
                    snackbarView?.setLayoutChangeListener(null)
                }
            })
        } else {
            slideIn()
        }
    }

    /**
     * Same as hide(fromBtn).
     */
    fun dismiss3(fromBtn: Boolean){
        hide(fromBtn)
    }

    fun hide(fromBtn: Boolean) {
        // Clears persistent before anything else, so isPersistent() is false even while slideOut
        // is still running.
        persistent = false
        if (fromBtn) {
            // Only a button-initiated hide notifies the listener's onGuideClick.
            listener?.onGuideClick()
        }
        // A visible bar slides out and detaches at the end of the animation; any other bar is
        // detached immediately.
        if (snackbarView != null && snackbarView!!.visibility == View.VISIBLE) {
            slideOut()
        } else {
            removeFromParent()
        }
    }

    /**
     * Binds the layout to the listener and dialog data, then shows the initial countdown from
     * duration; this listener is separate from the bar's own listener field.
     */
    fun bind(listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener, dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo) {
        snackbarView?.setGuideListener(listener)
        snackbarView?.bindInfo(dialogInfo)
        snackbarView?.setCountdown(duration)
    }

    fun isPersistent(): Boolean {
        return persistent
    }

    /**
     * Both properties ask SnackbarManager about this bar's callback; attachView's detach handler
     * relies on isCurrentOrNext.
     */
    val isCurrent: Boolean
        get() = SnackbarManager.getInstance().isCurrent(managerCallback)

    val isCurrentOrNext: Boolean
        get() = SnackbarManager.getInstance().isCurrentOrNext(managerCallback)

    fun notifyShown() {
        listener?.onDismiss()
    }


    /**
     * Attached by attachView only when the container is a CoordinatorLayout; touch interception is
     * left entirely to SwipeDismissBehavior.
     */
    class Behavior : SwipeDismissBehavior<SnackbarLayout>() {

        override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: SnackbarLayout, event: MotionEvent): Boolean {
            if (parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())) {
            }

            return super.onInterceptTouchEvent(parent, child, event)
        }
    }

    /**
     * Root view of live_guide_snackbar. Its constructor inflates the content into itself, and
     * onFinishInflate then finds the children and wires up clicks and gestures.
     */
    class SnackbarLayout(mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {

        private val layoutContext = mContext

        companion object {

        }

        private var maxWidth: Int = 0

        private var titleView: TextView? = null
        private var actionButton: Button? = null
        private var headerImage: ImageView? = null
        private var cardView: CardView? = null
        private var topIcon: ImageView? = null
        private var bottomIcon: ImageView? = null
        private var animatedIcon: ImageView? = null
        private var closeButton: ImageView? = null
        private var backgroundImage: ImageView? = null
        private var confirmText: TextView? = null
        private var descText: TextView? = null
        private var labelText: TextView? = null
        private var animatorSet: AnimatorSet? = null

        private var gestureDetector: GestureDetector? = null
        /**
         * Vertical positions of the last ACTION_DOWN and ACTION_UP; onTouchEvent compares them to
         * tell a tap from a drag.
         */
        private var touchStartY = 0.0f
        private var touchEndY = 0.0f
        private var layoutChangeListener: OnLayoutChangeListener? = null

        private var attachListener: OnAttachStateChangeListener? = null

        /**
         * Filled by bindInfo and sent with the close report, so they stay empty when bindInfo has
         * not run.
         */
        private var invitePopupLabel = ""
        private var dataSourceTag = ""

        init {
            // Reads the Material snackbar attributes: maxWidth defaults to -1, and elevation is
            // applied only when it is set. The typed array is recycled straight away.
            val a = context.obtainStyledAttributes(attrs, MaterialR.styleable.SnackbarLayout)
            maxWidth = a.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_android_maxWidth, -1)
            if (a.hasValue(MaterialR.styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(this, a.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat())
            }
            a.recycle()
            // Being clickable makes this view consume touches instead of letting them reach views
            // underneath.
            isClickable = true
            // Attaches the content to this LinearLayout, so the child lookups in onFinishInflate
            // find views inside it.
            LayoutInflater.from(context).inflate(R.layout.live_guide_snackbar_content, this)
            ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            gravity = Gravity.CENTER_HORIZONTAL

            invitePopupLabel = ""
            dataSourceTag = ""
        }

        private fun fadeAnimator(targetView: View?): ObjectAnimator {
            // Fades from 0.7 to fully transparent.
            return ObjectAnimator.ofFloat(targetView, "alpha", 0.7f, 0.0f)
        }

        /**
         * Grows from normal size to maxScale; startPulse passes 1.2.
         */
        private fun scaleXAnimator(targetView: View?, maxScale: Float): ObjectAnimator {
            return ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, maxScale)
        }

        private fun scaleYAnimator(targetView: View?, maxScale: Float): ObjectAnimator {
            return ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, maxScale)
        }

        private fun scaleXPulse(targetView: View?): ObjectAnimator {
            // Shrinks to 0.9 and comes back to 1.0 within one cycle.
            return ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, 0.9f, 1.0f)
        }

        private fun scaleYPulse(targetView: View?): ObjectAnimator {
            return ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, 0.9f, 1.0f)
        }

        /**
         * Makes the animator repeat forever with the given mode and duration, and returns the same
         * instance; a null animator passes through as null.
         */
        private fun configureAnimator(targetAnimator: ObjectAnimator?, duration: Long, repeatMode: Int): ObjectAnimator? {
            targetAnimator?.repeatCount = ValueAnimator.INFINITE
            targetAnimator?.repeatMode = repeatMode
            targetAnimator?.duration = duration
            return targetAnimator
        }



        /**
         * Posts the button code asynchronously: the confirm text sends 2 and the close icon sends
         * 1. The listener callbacks do nothing, so the result never affects the bar.
         */
        fun reportButton(buttonId: Int) {
            val request = ModelAdapterRequest(1, HttpConstant.FEED.f, object : ModelRequestListener<BaseBean?> {
                override fun onAsyncResponse(response: BaseBean?) {
                }

                override fun onFailure(error: HttpError, errno: Int, err: String, response: BaseBean?) {
                }

                override fun onResponse(response: BaseBean?) {

                }
            })

            request.addPostParameter("button", buttonId.toString())
            HttpClient.executeAsync(request)
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {

            when {
                event.action == MotionEvent.ACTION_CANCEL -> {

                }
                event.action == MotionEvent.ACTION_UP -> {

                }
                event.action == MotionEvent.ACTION_DOWN -> {

                }
            }

            return super.dispatchTouchEvent(event)
        }

        /**
         * Used by the action button and header image: the view is detached first, then onGuideShow
         * receives true.
         */
        fun removeWithResult() {

            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }

            if (guideListener != null) {
                guideListener?.onGuideShow(context, true)
            }
        }

        /**
         * Reports the close event with the user id and the label and tag stored by bindInfo, then
         * detaches the view through removeNotify.
         */
        fun reportDismiss() {

            val map = HashMap<String, String?>()
            map["uid"] = UserUtilsLite.getUserId()
            map["guidance_popup_type"] = "弹窗"
            map["invite_type_popup"] = invitePopupLabel
            map["recommended_data_source"] = dataSourceTag

            FinderEventsManager.reportGuidePopupClose(map)

            removeNotify()
        }

        /**
         * Calls the listener's onGuideClick before detaching the view; nothing is called when no
         * listener has been set.
         */
        fun removeNotify() {

            if (guideListener != null) {
                guideListener?.onGuideClick()
            }

            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }

        /**
         * Keeps the label and tag in fields as well as on screen, because reportDismiss needs them
         * after the views have changed.
         */
        fun bindInfo(dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo) {

            titleView?.text = dialogInfo.userName
            descText?.text = dialogInfo.short_watch_desc
            labelText?.text = dialogInfo.short_watch_label

            invitePopupLabel = dialogInfo.short_watch_label
            dataSourceTag = dialogInfo.tag

            headerImage?.let {
                GlideImageLoader.getInstance().displayImage(dialogInfo.headerUrl, it)
            }
            backgroundImage?.let {
                // Loads the background through GlideImageLoader with rounded corners from
                // Resource.getRadiusType(8).
                GlideImageLoader.getInstance().loadRoundImage(dialogInfo.short_watch_bg, it, Resource.getRadiusType(8))
            }
        }

        /**
         * Every attach restarts the pulse. Detach cancels the animator set, so a bar that is added
         * again starts pulsing again.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            attachListener?.onViewAttachedToWindow(this)
            startPulse()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            animatorSet?.cancel()
            attachListener?.onViewDetachedFromWindow(this)
        }

        override fun onFinishInflate() {

            super.onFinishInflate()
            // The three explicit casts throw if their views are missing or of another type; the
            // other lookups just stay null.
            titleView = findViewById<View>(R.id.O) as TextView
            actionButton = findViewById<View>(R.id.I) as Button
            headerImage = findViewById(R.id.L)
            backgroundImage = findViewById(R.id.h)
            topIcon = findViewById(R.id.i)
            bottomIcon = findViewById(R.id.j)
            animatedIcon = findViewById(R.id.s)
            confirmText = findViewById(R.id.h0)
            closeButton = findViewById(R.id.l)
            descText = findViewById(R.id.Z)
            labelText = findViewById(R.id.k0)
            cardView = findViewById<View>(R.id.M) as CardView

            //宽度处理
            val appResources = SnackBarBaseActivity.getCurrentView().context.resources
            val displayMetrics: DisplayMetrics = appResources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // Uses the shorter side of the display so the card keeps its portrait width when the
            // device is rotated. For 1080 by 2340 the card gets 1080 minus dip2px(20).
            val realWidth = if (width > height) height else width
            val cardLP = cardView!!.layoutParams as LinearLayout.LayoutParams
            cardLP.width = realWidth - DisplayUtils.dip2px(20f)
            cardView?.layoutParams = cardLP

            // Fed every event by onTouchEvent. Only the fling callback does anything, and it
            // always returns false, so the detector never consumes a touch.
            gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
                override fun onShowPress(e: MotionEvent) {

                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return false
                }

                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    // an upward fling dismisses the bar
                    when {
                        e1 == null -> return false
                        // The finger moved up more than 40 px between press and fling, with a
                        // non-zero vertical velocity.
                        e1.y - e2.y > 40 && Math.abs(velocityY) > 0 -> {
                            attachListener?.onSwipeDismiss()
                        }
                        e2.y - e1.y > 40 && Math.abs(velocityX) > 0 -> {
                        }
                    }
                    return false
                }

                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent) {

                }

            })

            // The confirm text and the close icon both send their button report before the close
            // report and removal.
            confirmText?.setOnClickListener {
                reportButton(2)
                reportDismiss()
            }

            closeButton?.setOnClickListener {
                reportButton(1)
                reportDismiss()
            }

            // The action button and header image remove the bar with a positive result and send no
            // button report.
            actionButton?.setOnClickListener{
                removeWithResult()
            }

            headerImage?.setOnClickListener{
                removeWithResult()
            }

        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            // The listener runs only when the bounds changed; a layout pass that leaves them as
            // they were does not start attachView's slide-in.
            if (changed) {
                layoutChangeListener?.onLayoutChange(this, l, t, r, b)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
            gestureDetector?.onTouchEvent(motionEvent)
            motionEvent.let {
                when {
                    it.action == MotionEvent.ACTION_DOWN -> {
                        touchStartY = it.y
                    }
                }

                when {
                    it.action == MotionEvent.ACTION_UP -> {

                        touchEndY = it.y

                        if (Math.abs(touchStartY - touchEndY) >= 6) {
                            return true
                        }

                    }
                }
            }

            return super.onTouchEvent(motionEvent)
        }

        /**
         * Sends a negative result to the listener without detaching the view; the outer cancel()
         * comes here.
         */
        fun notifyCancel() {

            if (guideListener != null) {
                guideListener?.onGuideShow(context, false)
            }
        }

        fun setCountdown(time: Int) {
            // Appends the seconds in brackets to the base string, for example a time of 5 gives
            // "(5s)".
            actionButton?.text = resources.getString(R.string.h) + "(${time}s)"
        }

        fun setGuideListener(listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener) {
            guideListener = listener
        }

        /**
         * Set by setGuideListener through the outer bind(). When it is null, each result method
         * just skips its notification.
         */
        private var guideListener: PushNewUserWatchLiveNewBean.LiveGuideBarListener? = null

        fun setAttachListener(listener: OnAttachStateChangeListener?) {
            attachListener = listener
        }

        fun setLayoutChangeListener(listener: OnLayoutChangeListener?) {
            layoutChangeListener = listener
        }

        /**
         * Besides the attach and detach events, onSwipeDismiss is called when an upward fling is
         * detected.
         */
        interface OnAttachStateChangeListener {
            fun onViewAttachedToWindow(v: View?)

            fun onViewDetachedFromWindow(v: View?)

            fun onSwipeDismiss()
        }

        interface OnLayoutChangeListener {
            fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int)
        }

        fun startPulse(){

            // Loads the pulse drawable into the animated icon before the looping animation starts.
            animatedIcon?.let { GlideImageLoader.getInstance().loadResource(R.drawable.live_guide_pulse, it) }
            playAnimation(1000L, 1.2F)
        }

        fun playAnimation(duration: Long, outcirclesize: Float){
            // The set is built only on the first call; later calls restart the same set, so their
            // duration and size arguments have no effect.
            if(animatorSet == null){

                animatorSet = AnimatorSet()

                val headerScaleXAnimator: ObjectAnimator = scaleXPulse(headerImage)
                val headerScaleYAnimator: ObjectAnimator = scaleYPulse(headerImage)

                val moveScaleXAnimator: ObjectAnimator = scaleXAnimator(bottomIcon, outcirclesize)
                val moveScaleYAnimator: ObjectAnimator = scaleYAnimator(bottomIcon, outcirclesize)
                val moveFadeAnimator: ObjectAnimator = fadeAnimator(bottomIcon)

                // The header pulses down to 0.9 and back while reversing. The bottom icon grows to
                // outcirclesize and fades from 0.7 to 0, restarting every duration, which gives a
                // repeating ripple.
                animatorSet?.playTogether(
                    configureAnimator(headerScaleXAnimator, duration, ValueAnimator.REVERSE),
                    configureAnimator(headerScaleYAnimator, duration, ValueAnimator.REVERSE),
                    configureAnimator(moveScaleXAnimator, duration, ValueAnimator.RESTART),
                    configureAnimator(moveScaleYAnimator, duration, ValueAnimator.RESTART),
                    configureAnimator(moveFadeAnimator, duration, ValueAnimator.RESTART)
                )
            }

            animatorSet?.start()
        }
    }

    fun cancel(){
        snackbarView?.notifyCancel()
    }

    /**
     * Holds only a source-retained annotation; it adds nothing at runtime.
     */
    abstract class Callback {

        @Retention(AnnotationRetention.SOURCE)
        annotation class DismissEvent
    }

    companion object {

        /**
         * Sets duration and listener before bind, so the first countdown label shows duration.
         * Without a listener the bar is returned unbound and not persistent.
         */
        @JvmStatic
        fun create(context: Context, viewGroup: ViewGroup, dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo, duration: Int, listener : PushNewUserWatchLiveNewBean.LiveGuideBarListener?): LiveGuideSnackBar {
            if(viewGroup.childCount > 0){
                // Clears everything in the container, so only the new bar will be shown there.
                viewGroup.removeAllViews()
            }
            val liveGuideSnackBar = LiveGuideSnackBar(viewGroup, context)
            liveGuideSnackBar.duration = duration
            liveGuideSnackBar.listener = listener

            listener?.let {
                liveGuideSnackBar.setPersistent(true)
                liveGuideSnackBar.bind(it, dialogInfo)
                it.onRelease()
                // When the listener rejects this uniqueId, the device vibrates for 100 ms and
                // exposure and duration events are reported.
                if(!it.isTagAllowed(dialogInfo.uniqueId)){
                    val msg = context.getSystemService(Context.VIBRATOR_SERVICE)
                    val vibrator = msg as Vibrator
                    vibrator.vibrate(100L)

                    FinderEventsManager.reportGuidePopupExposure(hashMapOf<String?, String?>().apply {
                        put("uid", UserUtilsLite.getUserId())
                        put("guidance_popup_type", "弹窗")
                        put("invite_type_popup", dialogInfo.short_watch_label)
                        put("recommended_data_source", dialogInfo.tag)
                    })
                    FinderEventsManager.reportGuidePopupDuration(duration)
                }
            }

            return liveGuideSnackBar
        }

    }
}
