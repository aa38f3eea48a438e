/*
 * Builds a bar that slides in from the top and invites the user into a live room, using the first
 * feed of a NewUserLiveData. The companion's obtain checks the data, clears the host view and sets
 * the shared showType, which the constructor reads to choose one of three layouts. It then binds
 * the guide listener and countdown. Show and hide requests reach the bar through a Callback that
 * posts messages to a main-looper WeakHandler, and handleMessage turns these into showLayout or
 * removeLayout. The nested SnackbarLayout handles clicks, touches and countdown text, reports each
 * pop-up action to FinderEventsManager and passes the outcome to its guide listener.
 */
package com.bralefen.snackbar.bar

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.os.Message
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.google.android.material.behavior.SwipeDismissBehavior
import com.bralefen.base.WeakHandler
import com.bralefen.basecomponent.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.grpc.BehaviorHelper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.snackbar.DialogPopOutHoleBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import kotlin.math.abs

/**
 * Each instance owns one inflated SnackbarLayout and one Callback object. isShowing and isQueued
 * ask SnackbarManager about that same callback, so its identity ties every manager query to this
 * bar.
 */
class EnterRoomSnackBar {
    /**
     * 得到宿主参数
     */
    private val parentView: ViewGroup
    /**
     * Null when the inflated root is not the expected SnackbarLayout subclass, because the cast
     * uses as?.
     */
    private var layout: SnackbarLayout? = null
    /**
     * Same ViewGroup as parentView. showLayout adds the layout here, while removeLayout detaches
     * it from whatever parent it currently has.
     */
    private var container: ViewGroup? = null
    private var containerContext: Context? = null
    private val context: Context
    /**
     * -2 and -1 are the values of ViewGroup.LayoutParams WRAP_CONTENT and MATCH_PARENT. showLayout
     * uses matchParent for FrameLayout hosts.
     */
    private val wrapContent = -2
    private val matchParent = -1
    /**
     * Duration in milliseconds shared by the slide-in and slide-out animations.
     */
    private val animDuration = 250
    private val hideDuration = 180
    private var handler: WeakHandler? = null
    /**
     * Message codes read by handleMessage: 0 leads to showLayout and 1 leads to removeLayout.
     */
    private var showWhat = 0
    private val hideWhat = 1
    /**
     * Set to true by obtain when a guide listener is present and reset to false by hide. Read
     * through isAccepted.
     */
    private var accepted = false
    /**
     * Seconds handed to the layout's countdown in bind. obtain fills it from the guidance
     * countdown, defaulting to 10, before it calls bind.
     */
    private var countdownSeconds = 0
    /**
     * Listener used by hide and notifyGuideCancelled. It is a separate field from
     * SnackbarLayout.guideListener, which bind sets through updateGuideListener.
     */
    private var guideListener: DialogPopOutHoleBean.EnterRoomGuideListener? = null
    /**
     * Object passed to SnackbarManager for onShown, dismiss, timeout control and the isCurrent
     * queries.
     */
    private val callback: SnackbarManager.Callback

    constructor(parent: ViewGroup, context: Context) {
        // The handler is created before the callback because the callback posts to it. Binding it
        // to the main looper means showLayout and removeLayout, when reached through the callback,
        // run on the UI thread.
        handler = WeakHandler(
            { message: Message -> handleMessage(message) },
            Looper.getMainLooper()
        )
        parentView = parent
        this.context = context
        container = parentView
        containerContext = context
        val inflater = LayoutInflater.from(context)
        //先进行if判断，再对其赋值
        if (showType == "1") {
            // showType is a companion field, so obtain must set it before constructing the bar.
            // "1" and "2" select the two party layouts, and any other value, including the empty
            // default, selects the game layout.
            layout = inflater.inflate(R.layout.layout_proom_party_link_snackbar, container, false)
                    as? PRoomPartyLinkSnackBarLayout
        } else if (showType == "2") {
            layout = inflater.inflate(R.layout.layout_proom_party_common_snackbar, container, false)
                    as? PRoomPartyCommonSnackBarLayout
        } else {
            layout = inflater.inflate(R.layout.layout_proom_game_snackbar, container, false)
                    as? PRoomGameSnackBarLayout
        }
        // Sets the width to the full screen width. showLayout later replaces it with MATCH_PARENT
        // when the host uses FrameLayout params.
        layout?.layoutParams?.width = DisplayUtils.getScreenWidth()
        callback = object : SnackbarManager.Callback {
            // The event code travels as arg1 and the bar as obj. handleMessage reads only what and
            // obj, so the event value does not affect removal.
            override fun dismiss(event: Int) {
                if (handler != null) {
                    handler!!.sendMessage(
                        handler!!.obtainMessage(
                            hideWhat,
                            event, 0, this@EnterRoomSnackBar
                        )
                    )
                }
            }

            // Posts instead of calling showLayout directly, so the bar appears on a later
            // main-loop pass, on the main thread.
            override fun show() {
                if (handler != null) {
                    handler!!.sendMessage(
                        handler!!.obtainMessage(
                            showWhat,
                            this@EnterRoomSnackBar
                        )
                    )
                }
            }
        }
    }

    /**
     * SnackBar基类
     */
    open class SnackbarLayout : LinearLayout {

        /**
         * Constructor context kept in its own field, apart from View.context, which the click
         * handlers pass to the listener.
         */
        val hostContext: Context
        private var gestureDetector: GestureDetector? = null
        /**
         * Stores the data and user type that the three click handlers read when building their
         * reports. It has to run before any click, or the reports are skipped and the listener
         * receives null data.
         */
        open fun bindData(bean: NewUserLiveData?, type: String?) {
            data = bean
            userType = type
        }

        /**
         * 获取到的数据
         */
        private var data: NewUserLiveData? = null

        private var userType: String? = null

        /**
         * 点击接受按钮
         */
        open fun onAcceptClick() {
            // Detaches the bar directly, without the slide-out animation and without
            // onGuideDismissed, before the accept is reported.
            if (parent is ViewGroup) {
                val viewGroup = parent as ViewGroup
                viewGroup.removeView(this)
            }
            //防止空指针
            val feeds = data?.feeds
            // Only the first feed is used. When it is a LiveFeed, a report with pop_page "click"
            // is sent, with room_id set to publicroom when that is non-null and to relateid
            // otherwise. The listener is still notified when feeds is null or the first item is
            // not a LiveFeed.
            if (feeds != null) {
                var tmplt = feeds.getOrNull(0)
                val enterPage = tmplt?.room_entry_guidance?.in_room_page
                feeds.getOrNull(0)?.let {
                    if (it is LiveFeed) {
                        val params = HashMap<String, String?>()
                        params["pop_page"] = "click"
                        params["room_id"] = if (it.publicroom != null) it.publicroom else it.relateid
                        params["rank_name"] = BehaviorHelper.currentPage
                        params["user_type"] = userType
                        params["in_room_page"] = enterPage
                        FinderEventsManager.reportRoomEntryGuidance(params)
                    }
                }
            }
            if (guideListener != null) {
                // true marks the accept path, while onDefaultClick passes false for the same
                // callback.
                guideListener!!.onGuideDataReady(context, data, true)
            }
        }

        /**
         * 点击X按钮
         */
        open fun onCloseClick() {
            // Sends the same report as onAcceptClick with pop_page "close", then goes through
            // dismissView instead of the accept callback.
            val feeds = data?.feeds
            if (feeds != null) {
                var tmplt = feeds.getOrNull(0)
                val enterPage = tmplt?.room_entry_guidance?.in_room_page
                feeds.getOrNull(0)?.let {
                    if (it is LiveFeed) {
                        val params = HashMap<String, String?>()
                        params["pop_page"] = "close"
                        params["room_id"] = if (it.publicroom != null) it.publicroom else it.relateid
                        params["rank_name"] = BehaviorHelper.currentPage
                        params["user_type"] = userType
                        params["in_room_page"] = enterPage
                        FinderEventsManager.reportRoomEntryGuidance(params)
                    }
                }
            }
            dismissView()
        }

        /**
         * 关闭房间请求
         */
        fun closeRoom() {
            // Sends the current user id to ClosePRoomPopService. The Either result is routed by
            // handleCloseResult.
            ClosePRoomPopService.request(CloseParam(UserUtilsLite.getUserId())) {
                result -> handleCloseResult(result)
            }
        }

        /**
         * 处理请求结果回调函数
         */
        private fun handleCloseResult(result: Either<Failure, Unit>) {
            // The left side carries a Failure and goes to onCloseFailure. The right side carries
            // Unit and goes to onCloseSuccess.
            result.fold(
                { exception -> onCloseFailure(exception) },
                { loadResult -> onCloseSuccess(loadResult) })
        }

        /**
         * 处理请求成功的结果
         */
        private fun onCloseSuccess(loadResult: Unit): Unit {
        }

        /**
         * 处理请求失败的结果
         */
        private fun onCloseFailure(exception: Failure): Unit {
        }

        /**
         * 删除View
         */
        open fun dismissView() {
            // The listener is told before removal, so it runs while the view still has its parent.
            if (guideListener != null) {
                guideListener!!.onGuideDismissed()
            }
            if (parent is ViewGroup) {
                val viewGroup = parent as ViewGroup
                viewGroup.removeView(this)
            }
        }

        var rootLayout: ConstraintLayout? = null
        private lateinit var ivAcceptIcon: ImageView
        private lateinit var tvAccept: TextView
        /**
         * Y positions of the most recent ACTION_DOWN and ACTION_UP in view-local pixels, compared
         * in onTouchEvent.
         */
        private var startY = 0f
        private var endY = 0f
        /**
         * Chooses which branch updateCountdown uses: the countdown text with smaller insets, or
         * the plain accept text with wider ones.
         */
        private var acceptMode = false
        /**
         * Set by showLayout as a one-shot hook that starts slideIn after the first real layout,
         * then clears itself.
         */
        protected var layoutChangeListener: OnLayoutChangeListener? = null
            private set
        /**
         * Set by showLayout to react to detachment. The gesture detector also calls its
         * onSwipeDismiss on an upward fling.
         */
        protected var attachListener: OnAttachStateChangeListener? = null
            private set
        var guideListener: DialogPopOutHoleBean.EnterRoomGuideListener? = null

        interface OnLayoutChangeListener {
            fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int)
        }

        interface OnAttachStateChangeListener {
            fun onViewAttachedToWindow(v: View?)
            fun onViewDetachedFromWindow(v: View?)

            /**
             * 滑动消失
             */
            fun onSwipeDismiss()
        }

        constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
            hostContext = mContext
        }

        /** Set once the bar is closed by hand: later countdown ticks leave its label alone. */
        var countdownCancelled = false
            private set

        /**
         * Only this method assigns the flag, and only to true, so once called,
         * EnterRoomSnackBar.updateCountdown drops every later tick for this layout.
         */
        fun cancelCountdown() {
            countdownCancelled = true
        }

        open fun updateGuideListener(listener: DialogPopOutHoleBean.EnterRoomGuideListener?) {
            guideListener = listener
        }

        fun setOnAttachListener(listener: OnAttachStateChangeListener?) {
            attachListener = listener
        }

        fun setOnLayoutChangeListener(listener: OnLayoutChangeListener?) {
            layoutChangeListener = listener
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Every event goes to the gesture detector first, so fling detection sees the full
            // stream even when this method returns early below.
            gestureDetector?.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_DOWN) {
                startY = event.y
                "---onTouchEvent---y1:${startY}"
            }
            if (event.action == MotionEvent.ACTION_UP) {
                endY = event.y
                "---onTouchEvent---y2:${endY}"
                // A vertical move of 6 pixels or more between down and up consumes the UP without
                // calling super, so a drag is not also handled as a click. Down at y=20 and up at
                // y=27 gives 7 and is swallowed, while up at y=24 gives 4 and passes on to super.
                if (abs(startY - endY) >= 6) {
                    return true
                }
            }
            return super.onTouchEvent(event)
        }

        override fun onFinishInflate() {
            super.onFinishInflate()
            // Built after inflation, so the ?. call in onTouchEvent skips detection until this has
            // run.
            gestureDetector =
                GestureDetector(context, object : GestureDetector.OnGestureListener {
                    override fun onDown(e: MotionEvent): Boolean {
                        return false
                    }

                    override fun onShowPress(e: MotionEvent) {}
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

                    override fun onLongPress(e: MotionEvent) {}
                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        // Without the starting event the distance cannot be measured, so no
                        // dismissal happens.
                        if (e1 == null) {
                            return false
                        }
                        // An upward fling of more than 40 pixels with a non-zero vertical
                        // velocity triggers swipe dismissal. Returning false leaves the event
                        // unconsumed.
                        if (e1.y - e2.y > 40 && abs(velocityY) > 0) {
                            // 上滑消失
                            attachListener?.onSwipeDismiss()
                        } else if (e2.y - e1.y > 40 && abs(velocityX) > 0) {
                            // 下滑不处理
                        }
                        return false
                    }
                })
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Relays attach and detach to the listener that showLayout installs, which removes the
            // bar on detach while it is still current.
            if (attachListener != null) {
                attachListener!!.onViewAttachedToWindow(this)
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            if (attachListener != null) {
                attachListener!!.onViewDetachedFromWindow(this)
            }
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            // Reports only when bounds changed. This includes the first layout after the view is
            // added, which is the pass showLayout waits for.
            if (changed && layoutChangeListener != null) {
                layoutChangeListener!!.onLayoutChange(this, l, t, r, b)
            }
        }

        /**
         * 未点击和点击关闭和打开房间
         */
        open fun onDefaultClick() {
            // Sends the report with pop_page "default_click" and then onGuideDataReady with false.
            // EnterRoomSnackBar.closeSnackBar reaches this method.
            val feeds = data?.feeds
            if (feeds != null) {
                var tmplt = feeds.getOrNull(0)
                val enterPage = tmplt?.room_entry_guidance?.in_room_page
                feeds.getOrNull(0)?.let {
                    if (it is LiveFeed) {
                        val params = HashMap<String, String?>()
                        params["pop_page"] = "default_click"
                        params["room_id"] = if (it.publicroom != null) it.publicroom else it.relateid
                        params["rank_name"] = BehaviorHelper.currentPage
                        params["user_type"] = userType
                        params["in_room_page"] = enterPage
                        FinderEventsManager.reportRoomEntryGuidance(params)
                    }
                }
            }
            if (guideListener != null) {
                guideListener!!.onGuideDataReady(context, data, false)
            }
        }

        /**
         * 更新提示倒计时状态
         */
        open fun updateCountdown(countdownTime: Int) {
            // Accept mode uses 120dp text padding and a 52dp icon margin and formats countdownTime
            // into the string. The other branch uses 140dp and 72dp and plain text, so
            // countdownTime has no effect there.
            if (acceptMode) {
                tvAccept.setPadding(DisplayUtils.dip2px(120f), 0, 0, 0)
                val ivLayoutParams = ivAcceptIcon.layoutParams as ConstraintLayout.LayoutParams
                ivLayoutParams.leftMargin = DisplayUtils.dip2px(52f)
                val str = StringUtilsLite.getString(R.string.enter_room_accept_countdown, countdownTime.toString())

                StringUtilsLite.setTextSizeSpan(tvAccept, str, 0, 4, 14)
            } else {
                tvAccept.setPadding(DisplayUtils.dip2px(140f), 0, 0, 0)
                val ivLayoutParams = ivAcceptIcon.layoutParams as ConstraintLayout.LayoutParams
                ivLayoutParams.leftMargin = DisplayUtils.dip2px(72f)
                val str = StringUtilsLite.getString(R.string.enter_room_accept)

                StringUtilsLite.setTextSizeSpan(tvAccept, str, 0, 4, 14)
            }
        }
    }

    /**
     * DismissEvent has SOURCE retention, so it exists only at compile time and is absent from the
     * built classes.
     */
    abstract class Callback {
        @Retention(AnnotationRetention.SOURCE)
        annotation class DismissEvent
    }

    /**
     * 消息队列 处理显示/隐藏
     */
    private fun handleMessage(message: Message) {
        // Acts on the bar carried in message.obj, not on this. Any what other than 0 or 1 is
        // ignored.
        val what = message.what
        if (what == showWhat || what == hideWhat) {
            if (what == showWhat) {
                (message.obj as EnterRoomSnackBar).showLayout()
            } else if (what == hideWhat) {
                (message.obj as EnterRoomSnackBar).removeLayout()
            }
        }
    }

    private fun slideIn() {
        // Places the bar one full height above its resting spot before animating back to 0. Before
        // layout the height is 0 and nothing would visibly move, which is why showLayout waits for
        // layout.
        ViewCompat.setTranslationY(layout!!, -layout!!.getHeight().toFloat())
        ViewCompat.animate(layout!!)
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animDuration.toLong())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationStart(view: View) {}
                // The manager is told the bar is shown only when the slide-in completes, not when
                // it starts.
                override fun onAnimationEnd(view: View) {
                    callback.let {
                        SnackbarManager.getInstance().onShown(
                            callback
                        )
                    }
                }
            }).start()
    }

    private fun slideOut() {
        // Moves the bar up by its own height over 250 ms, then detaches it in onAnimationEnd.
        ViewCompat.animate(layout!!).translationY(-layout!!.getHeight().toFloat())
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animDuration.toLong())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationStart(view: View) {}
                override fun onAnimationEnd(view: View) {
                    removeLayout()
                }
            }).start()
    }

    private fun dispatchDismiss(event: Int) {
        // Hands the event code to SnackbarManager together with this bar's callback. The swipe
        // listener in showLayout passes 0.
        SnackbarManager.getInstance()
            .dismiss(callback, event)
    }


    private fun removeLayout() {
        // Does nothing when layout is null or already detached, so repeated hide calls do no harm.
        val parent = layout?.parent
        if (parent is ViewGroup) {
            val group = parent
            group.removeView(layout)
        }
    }

    /**
     * Calls onGuideShown on the bar-level listener when one is set.
     */
    fun notifyGuideCancelled() {
        if (guideListener != null) {
            guideListener!!.onGuideShown()
        }
    }

    /**
     * 触发默认点击
     */
    fun closeSnackBar() {
        // Does nothing when layout is null. Otherwise it sends the default_click report and
        // onGuideDataReady with false.
        layout?.onDefaultClick()
    }

    /**
     * 更新提示倒计时状态
     */
    fun updateCountdown(countdownTime: Int) {
        // Stops forwarding ticks once the layout's cancelCountdown has run.
        if (layout?.countdownCancelled == true) return
        layout?.updateCountdown(countdownTime)
    }

    fun setAccepted(accepted: Boolean) {
        this.accepted = accepted
    }

    /**
     * Swipe-to-dismiss behaviour attached in showLayout when the host is a CoordinatorLayout.
     * Interception is decided by the superclass.
     */
    class Behavior : SwipeDismissBehavior<SnackbarLayout>() {
        override fun onInterceptTouchEvent(
            parent: CoordinatorLayout,
            child: SnackbarLayout,
            event: MotionEvent
        ): Boolean {
            parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())
            return super.onInterceptTouchEvent(parent, child, event)
        }
    }

    fun showLayout() {
        // Adds the view only when it has no parent, so repeated showLayout calls do not call
        // addView twice. A View cannot have two parents.
        if (layout?.parent == null) {
            val lp = layout?.layoutParams
            if (lp is CoordinatorLayout.LayoutParams) {
                val behavior: SwipeDismissBehavior<SnackbarLayout> = Behavior()
                // Fading starts at 10% of the swipe distance and the bar is fully transparent at
                // 60%. SwipeDismissBehavior measures both as fractions of the view width.
                behavior.setStartAlphaSwipeDistance(0.1f)
                behavior.setEndAlphaSwipeDistance(0.6f)
                behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY)
                behavior.setListener(object : SwipeDismissBehavior.OnDismissListener {
                    override fun onDismiss(view: View) {
                        // A completed swipe is reported to the manager with event code 0.
                        dispatchDismiss(0)
                    }

                    override fun onDragStateChanged(state: Int) {
                        when (state) {
                            // Stops the manager's timeout while the bar is dragged or settling,
                            // and resumes it at idle, so the bar is not timed out mid-swipe.
                            SwipeDismissBehavior.STATE_SETTLING, SwipeDismissBehavior.STATE_DRAGGING -> {
                                SnackbarManager.getInstance()
                                    .cancelTimeout(callback)
                            }
                            SwipeDismissBehavior.STATE_IDLE -> {
                                SnackbarManager.getInstance().restoreTimeoutIfPaused(callback)
                            }
                            else -> {}
                        }
                    }
                })
                lp.behavior = behavior
            } else if (lp is FrameLayout.LayoutParams) {
                // Replaces the screen width set in the constructor with MATCH_PARENT and keeps
                // 10dp margins on each side.
                lp.width = matchParent
                lp.gravity = Gravity.CENTER_HORIZONTAL
                lp.leftMargin = DisplayUtils.dip2px(10f)
                lp.rightMargin = DisplayUtils.dip2px(10f)
            }
            container?.addView(layout)
        }
        // Replaces any earlier attach listener on each call. Only detachment is handled.
        layout?.setOnAttachListener(object : SnackbarLayout.OnAttachStateChangeListener {
            override fun onSwipeDismiss() {}
            override fun onViewAttachedToWindow(v: View?) {}
            override fun onViewDetachedFromWindow(v: View?) {
                // Removal is posted to the handler, so it runs after the detach callback returns
                // instead of inside it.
                if (isShowing()) {
                    handler?.post(
                        Runnable {
                            removeLayout()
                        }
                    )
                }
            }
        })
        // When the layout is already laid out, its height is known and it can slide in at once.
        // Otherwise slideIn waits for the first layout change.
        if (layout != null && ViewCompat.isLaidOut(layout!!)) {
            slideIn()
        } else {
            layout?.setOnLayoutChangeListener(object : SnackbarLayout.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int
                ) {
                    // The listener clears itself after the first call, so later layout changes do
                    // not replay the animation.
                    slideIn()
                    layout?.setOnLayoutChangeListener(null)
                }
            })
        }
    }

    /**
     * Forwards to hide with the same flag.
     */
    fun dismiss2(clearGiftView: Boolean) {
        hide(clearGiftView)
    }

    /**
     * When clear is true, the bar-level listener's onGuideDismissed runs before the bar leaves the
     * screen.
     */
    fun hide(clear: Boolean) {
        accepted = false;
        if (clear) {
            if (guideListener != null) {
                guideListener!!.onGuideDismissed()
            }
        }
        // A visible bar slides out and is then detached. An invisible or missing one is detached
        // at once.
        if (layout != null && layout!!.getVisibility() == View.VISIBLE) {
            slideOut()
        } else {
            removeLayout()
        }
    }

    /**
     * Sets the listener first, then the data, then the countdown text. countdownSeconds must
     * already hold its value, which obtain ensures.
     */
    fun bind(
        guideListener: DialogPopOutHoleBean.EnterRoomGuideListener?,
        data: NewUserLiveData,
        userType: String?
    ) {
        layout?.updateGuideListener(guideListener)
        layout?.bindData(data, userType)
        layout?.updateCountdown(countdownSeconds)
    }

    fun isAccepted(): Boolean {
        return accepted
    }

    /**
     * True while SnackbarManager treats this callback as the current or the next bar.
     */
    fun isQueued(): Boolean {
        return SnackbarManager.getInstance().isCurrentOrNext(callback)
    }

    /**
     * True only while SnackbarManager treats this callback as current. showLayout's detach
     * handling depends on this.
     */
    fun isShowing(): Boolean {
        return SnackbarManager.getInstance().isCurrent(callback)
    }

    companion object {
        /**
         * Shared by all instances: obtain writes it and the constructor reads it, so the most
         * recent obtain call decides the layout of the next bar.
         */
        var showType: String = ""

        /**
         * 创建 Bar，数据不完整时返回 null
         *
         * @param context         上下文
         * @param viewGroup       宿主视图
         * @param newUserLiveData 用户直播数据
         */
        @JvmStatic
        fun obtain(
            context: Context,
            viewGroup: ViewGroup,
            newUserLiveData: NewUserLiveData?,
            duration: Int,
            dialogPopOutHoleBean: DialogPopOutHoleBean?
        ): EnterRoomSnackBar? {
            // Returns null when there is no first feed or it has no room_entry_guidance. A single
            // feed with null guidance returns null before viewGroup is touched.
            if (newUserLiveData?.feeds == null || newUserLiveData.feeds.size == 0
                || newUserLiveData.feeds[0].room_entry_guidance == null
            ) {
                "NewUserLiveData: $newUserLiveData"
                return null
            }
            // auto_entry 1 gives true and any other value gives false. The value goes to
            // onGuideStateChanged.
            val isJumpIntoLivePrompt = newUserLiveData.feeds[0].room_entry_guidance.auto_entry == 1;
            val childCount = viewGroup.childCount
            "viewGroup.childCount: $childCount"
            // Removes every child of the host, including an earlier bar, before the new one is
            // built.
            if (viewGroup.childCount > 0) {
                viewGroup.removeAllViews()
            }
            //进入直播间后，展示的面板样式。（不同互动类型，不同的展示方式，其中：1-派对连麦；2-派对普通面板；3-游戏连麦）
            showType = newUserLiveData.feeds[0].room_entry_guidance.show_type ?: ""
            val bar = EnterRoomSnackBar(viewGroup, context)
            // A null countdown becomes 10 seconds.
            bar.countdownSeconds = newUserLiveData.feeds[0].room_entry_guidance.countdown ?: 10
            bar.guideListener = dialogPopOutHoleBean?.listener
            // Without a bean or without its listener, the bar is returned unbound, with no data,
            // no countdown text, accepted left false and no show report.
            if (dialogPopOutHoleBean != null) {
                val listener = dialogPopOutHoleBean.listener
                if (listener != null) {
                    bar.setAccepted(true)
                    bar.bind(listener, newUserLiveData, dialogPopOutHoleBean.userType)
                    listener.onGuideStateChanged(isJumpIntoLivePrompt)

                    // "show" report with the same keys as the click reports. user_type comes from
                    // the bean instead of the layout.
                    val feeds = newUserLiveData.feeds
                    if (feeds != null) {
                        var tmplt = feeds.getOrNull(0)
                        val enterPage = tmplt?.room_entry_guidance?.in_room_page
                        feeds.getOrNull(0)?.let {
                            if (it is LiveFeed) {
                                val params = HashMap<String, String?>()
                                params["pop_page"] = "show"
                                params["room_id"] = if (it.publicroom != null) it.publicroom else it.relateid
                                params["rank_name"] = BehaviorHelper.currentPage
                                params["user_type"] = dialogPopOutHoleBean.userType
                                params["in_room_page"] = enterPage
                                FinderEventsManager.reportRoomEntryGuidance(params)
                            }
                        }
                    }
                }
            }
            // The bar is not on screen yet. It appears through callback.show or a direct
            // showLayout call.
            return bar
        }
    }
}
