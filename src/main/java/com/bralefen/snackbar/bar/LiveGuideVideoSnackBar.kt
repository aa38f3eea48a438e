/*
 * Shows a floating guide card over a host ViewGroup that previews a dance video, a live stream or
 * a still image, and slides it in from the right. The make factory builds the bar, binds the
 * listener and dialog data, and may vibrate and report an entry event. The card is added to the
 * container only when bindDialog or loadWatchBg has usable media and calls show4. SnackbarManager
 * sends show and dismiss requests through callback, which posts them to a main-looper WeakHandler;
 * the companion handles them. The inner SnackbarVideoLayout owns playback, countdown text,
 * gestures and click reporting, and reaches back to the bar through a reference that
 * removeFromParent clears.
 */
package com.bralefen.snackbar.bar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.text.TextUtils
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

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideImageLoader
import com.google.android.material.R.styleable
import com.bralefen.base.WeakHandler
import com.bralefen.basecomponent.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.play.BralefenPlayView
import com.bralefen.push.bean.PushNewUserWatchLiveNewBean
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.lidroid.xutils.BaseBean

import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * 悬浮舞蹈弹窗
 */
class LiveGuideVideoSnackBar constructor(parent: ViewGroup?, private val dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo, private val context: Context) {

    companion object {

        /**
         * Static flag that init reads. Every instance shares it, so make sets it before
         * constructing the bar.
         */
        private var isShowPendant: Boolean = false
        /**
         * Static listener that SnackbarVideoLayout reads through getSharedListener. It gets
         * onRelease once media is shown, or onGuideClick when a live source or image can't be
         * used. Each make call replaces it.
         */
        private var sharedListener: PushNewUserWatchLiveNewBean.LiveGuideBarListener? = null

        /**
         * Handles messages posted by callback: showWhat runs show4 and dismissWhat detaches the
         * layout. The event code in arg1 is not read, and the instance acted on is message.obj
         * rather than bar.
         */
        private fun handleMessage(bar: LiveGuideVideoSnackBar, message: Message) {
            val what = message.what
            if (what == bar.showWhat) {
                (message.obj as LiveGuideVideoSnackBar).show4()
            } else if (what == bar.dismissWhat) {
                (message.obj as LiveGuideVideoSnackBar).removeFromParent()
            }
        }

        fun getSharedListener(): PushNewUserWatchLiveNewBean.LiveGuideBarListener? {
            return sharedListener
        }

        fun setSharedListener(sharedListener: PushNewUserWatchLiveNewBean.LiveGuideBarListener?) {
            this.sharedListener = sharedListener

        }

        fun setPendantShown(pendantShown: Boolean) {
            this.isShowPendant = pendantShown
        }

        /**
         * Builds a bar for the container and sets the companion state. When a listener is given,
         * it binds the bar at once. The returned bar is not attached yet.
         */
        @JvmStatic
        fun make(context: Context, viewGroup: ViewGroup?, dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo, duration: Int, isShowPendant:Boolean, listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener?):LiveGuideVideoSnackBar{
            // The !! requires a non-null viewGroup. Any previous card or other child is cleared,
            // so only one guide card occupies the container.
            if(viewGroup?.childCount!! > 0){
                viewGroup?.removeAllViews()
            }
            //添加判断是否显示挂件
            setPendantShown(isShowPendant)
            // Both companion values are set before the constructor, because init reads
            // isShowPendant to decide on the bottom margin.
            setSharedListener(listener)
            val make = LiveGuideVideoSnackBar(viewGroup, dialogInfo, context)
            // Assigned before bind, which writes it into the countdown text. For example, a
            // duration of 5 shows "5s" followed by a string resource.
            make.duration = duration
            make.listener = listener
            // Without a listener the bar is returned unbound: no media is loaded here and nothing
            // in make calls show4.
            listener?.apply {
                make.setShowing(true)
                make.bind(this, dialogInfo)
                // Vibration and entry analytics happen only when the listener's isTagAllowed
                // returns false for this dialog's uniqueId.
                if(!isTagAllowed(dialogInfo.uniqueId)){
                    //触发震动
                    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(100)
                    //添加入场埋点
                    val data = hashMapOf<String, String>().apply {
                        put("uid", UserUtilsLite.getUid())
                        put("guidance_popup_type", "悬浮窗")
                        put("invite_type_float", if (dialogInfo.isLive) "正在跳舞" else "舞蹈回放片段")
                        put("recommended_data_source", dialogInfo.tag)
                    }
                    // Reports the entry event with the four fields above, then the countdown
                    // length as a separate event.
                    FinderEventsManager.reportLiveGuideShow(data)
                    FinderEventsManager.reportLiveGuideCountdown(duration)
                }
            }

            return make
        }


    }

    /**
     * Countdown length copied from make; bind turns it into the initial countdown text.
     */
    private var duration = 0
    private var container: ViewGroup? = parent
    private var hostContext: Context? = context
    /**
     * Inflated once in init and never replaced. Every show, hide and bind call goes through it and
     * does nothing while it is null.
     */
    private var layout: SnackbarVideoLayout? = null
    /**
     * Set true by make when a listener is given and false by hide; only isShowing() reads it.
     */
    private var isShowing = false
    private var listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener? = null


    private val parentView: ViewGroup? = parent

    /**
     * Slide-in duration in milliseconds, used by animateIn.
     */
    private val animDuration = 250L

    /**
     * 223 dp converted to pixels. It is declared above init, so it already holds its value when
     * init calls applyBottomMargin.
     */
    private val bottomMargin = Resource.dpToPx(223)
    /**
     * Message codes posted by callback and matched in handleMessage.
     */
    private val showWhat = 0
    private val dismissWhat = 1

    /**
     * Tied to the main looper, so show4 and removeFromParent run on the UI thread whichever thread
     * calls the callback.
     */
    private var handler: WeakHandler? = null


    init {
        // The lambda captures this bar. callback always puts this same bar in message.obj.
        handler = WeakHandler({ message -> handleMessage(this, message) }, Looper.getMainLooper())
        this.container = parent
        this.hostContext = context
        // Inflated with container as root but not attached, so the layout gets params from the
        // container that applyBottomMargin can edit. Attaching waits for show4.
        layout = LayoutInflater.from(context).inflate(R.layout.live_guide_video_snackbar, container, false) as SnackbarVideoLayout
        // The layout needs this back-reference before make calls bind, because bindDialog and
        // loadWatchBg reach show4 through it.
        layout?.setSnackbar(this)
        //设置自定义margin
        if(isShowPendant || dialogInfo.marginBottom > 0)applyBottomMargin()
    }

    /**
     * Callback handed to SnackbarManager. Both methods only post messages, so the view work
     * happens later on the main looper, and nothing is posted once handler is null.
     */
    private val callback: SnackbarManager.Callback = object : SnackbarManager.Callback {

        override fun show() {
            if (handler != null) {
                handler?.sendMessage(handler!!.obtainMessage(showWhat, this@LiveGuideVideoSnackBar))
            }
        }

        override fun dismiss(event: Int) {
            if (handler != null) {
                handler?.sendMessage(handler!!.obtainMessage(dismissWhat, event, 0, this@LiveGuideVideoSnackBar))
            }
        }
    }

    private fun animateIn() {
        if (layout != null) {
            // Starts the layout shifted right by its own width and slides it back to 0. For
            // example, a 600 px wide card starts 600 px right and arrives after 250 ms. This needs
            // a measured width, which is why show4 can wait for layout.
            ViewCompat.setTranslationX(layout!!, layout!!.width.toFloat())
            ViewCompat.animate(layout!!).translationX(0f).setInterpolator(DecelerateInterpolator()).setDuration(animDuration).setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    // SnackbarManager hears that the bar is shown only after the slide finishes.
                    SnackbarManager.getInstance().onShown(callback)
                }

                override fun onAnimationStart(view: View) {

                }
            }).start()
        }
    }

    /**
     * Detaches the layout only when its parent is a ViewGroup, then clears its back-reference.
     * Later show4 calls from pending media loads then do nothing. A layout without a parent keeps
     * its reference.
     */
    private fun removeFromParent() {
        val parent = if (layout != null) layout!!.parent else null
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(layout)
            if (layout != null) {
                layout!!.setSnackbar(null)
            }
        }
    }

    fun setShowing(showing: Boolean) {
        isShowing = showing
    }

    /**
     * Attaches the layout if it has no parent yet, installs detach handling, then starts the
     * slide-in now or after the first layout pass. The parent check avoids a second addView, which
     * Android rejects for a view that already has a parent.
     */
    fun show4() {
        if (layout?.parent == null) {
            if (container != null) {
                container?.addView(layout)
            }
        }
        if(layout != null){
            layout?.setAttachStateListener(object: SnackbarVideoLayout.OnAttachStateChangeListener{
                override fun onViewAttachedToWindow(v: View?) {
                }

                // If the card is detached while SnackbarManager still holds this bar as current or
                // next, the removal is posted and runs after the detach dispatch.
                override fun onViewDetachedFromWindow(v: View?) {
                    if (isQueued()){
                        if (handler != null) {
                            handler?.post { removeFromParent() }
                        }
                    }
                }

                override fun onSwipeUp() {

                }

            })
        }

        // animateIn reads the width, so an unlaid-out layout defers it to the first onLayout that
        // reports changed bounds.
        if (layout != null && ViewCompat.isLaidOut(layout!!)) {
            animateIn()
        } else if (layout != null) {
            layout?.setLayoutChangeListener(object : SnackbarVideoLayout.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int) {
                    animateIn()
                    if (layout != null) {
                        // Unregistered after the first call, so later layout passes don't restart
                        // the slide-in.
                        layout?.setLayoutChangeListener(null)
                    }
                }
            })
        }
    }

    fun dismiss4(callBack: Boolean) {
        hide(callBack)
    }

    /**
     * Clears the flag, calls onGuideClick only when callBack is true, then detaches. Passing false
     * removes the card without telling the listener.
     */
    fun hide(callBack: Boolean) {
        isShowing = false
        if(callBack){
            listener?.apply {
                onGuideClick()
            }
        }
        removeFromParent()
    }

    /**
     * Order matters: setCountdownText picks its suffix from the dialog stored by bindDialog, and
     * bindDialog may already call show4.
     */
    fun bind(listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener, dialogInfo: PushNewUserWatchLiveNewBean.DialogInfo) {
        layout?.setListener(listener)
        layout?.bindDialog(dialogInfo)
        layout?.setCountdownText(duration)
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    /**
     * True while SnackbarManager holds this bar's callback as its current or next entry.
     */
    fun isQueued(): Boolean {
        return SnackbarManager.getInstance().isCurrentOrNext(callback)
    }

    fun onAction() {
        listener?.onDismiss()
    }

    fun closeLayout() {
        // Reaches the listener through the layout as onGuideShow(context, false). The close button
        // uses the same call with true.
        layout?.onDismissRequested()
    }

    fun setCountdown(time:Int){
        layout?.setCountdownText(time)
    }

    /**
     * 设置大于一个挂件时候的marginBottomPx
     */
    fun applyBottomMargin(){
        // Runs from init when the pendant flag is set or the dialog already has a positive
        // marginBottom. The cast requires the container to produce FrameLayout.LayoutParams.
        val view = layout
        if (view != null) {
            val layoutParams = view.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.bottomMargin = bottomMargin
            // Writes the pixel margin back into dialogInfo. A bar later built from the same
            // dialogInfo sees marginBottom > 0 and applies the margin even without the pendant
            // flag.
            dialogInfo.marginBottom = layoutParams.bottomMargin
            view.setLayoutParams(layoutParams)
        }
    }


    /**
     * Card view inflated from live_guide_video_snackbar that plays the chosen media, sets the
     * countdown, and turns taps and swipes into listener calls and analytics. It tells the bar
     * about attach, detach and layout changes through its two listener interfaces.
     */
    class SnackbarVideoLayout(private val mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {

        companion object{
        }

        /**
         * Every touch reaches it from onTouchEvent; only its fling callback acts.
         */
        private var gestureDetector: GestureDetector? = null

        private var countdownText: TextView? = null
        private var cardView : CardView? = null
        private var playView : BralefenPlayView? = null
        private var imageView : ImageView? = null
        private var actionButton: ImageView? = null
        private var closeButton: ImageView? = null
        private val maxWidth: Int
        /**
         * Back-reference to the owning bar, set in the bar's init and cleared by removeFromParent.
         */
        private var snackbar: LiveGuideVideoSnackBar? = null
        /**
         * Touch positions compared in onTouchEvent to tell a drag from a tap.
         */
        private var downY = 0f
        private var upY = 0f

        private var layoutChangeListener: OnLayoutChangeListener? = null
        private var attachStateListener : OnAttachStateChangeListener? = null

        /**
         * Stored by bindDialog and read by setCountdownText and reportAction.
         */
        private var dialogInfo : PushNewUserWatchLiveNewBean.DialogInfo? = null
        private var listener : PushNewUserWatchLiveNewBean.LiveGuideBarListener? = null

        interface  OnLayoutChangeListener {
            fun onLayoutChange(v: View?, l : Int, t : Int, r : Int, b : Int)
        }

        interface OnAttachStateChangeListener {
            fun onViewAttachedToWindow(v: View?)

            fun onViewDetachedFromWindow(v: View?)

            fun onSwipeUp()
        }

        init {
            // Reads maxWidth and elevation from the Material SnackbarLayout attributes and
            // recycles the typed array right after.
            val a = getContext().obtainStyledAttributes(attrs, styleable.SnackbarLayout)
            maxWidth = a.getDimensionPixelSize(styleable.SnackbarLayout_android_maxWidth, -1)
            if (a.hasValue(styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(this, a.getDimensionPixelSize(styleable.SnackbarLayout_elevation, 0).toFloat())
            }
            a.recycle()

            // Being clickable makes the superclass consume ACTION_DOWN, so later moves and the
            // release reach onTouchEvent and the detector sees the whole fling.
            isClickable = true

            // Content is inflated into this layout in the constructor; onFinishInflate looks up
            // its children later.
            LayoutInflater.from(context).inflate(R.layout.live_guide_video_snackbar_content, this)

            ViewCompat.setImportantForAccessibility(this, 1)
            gravity = Gravity.CENTER_HORIZONTAL
        }


        /**
         * Close path: detaches itself and reports onGuideShow(context, true). It leaves the bar's
         * showing flag and back-reference untouched.
         */
        fun closeAndRemove(){
            if(parent is ViewGroup){
                (parent as ViewGroup).removeView(this)
            }
            listener?.onGuideShow(context, true)
        }

        /**
         * Both action branches are empty, so every event goes to the default dispatch.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            when(event.action){
                MotionEvent.ACTION_DOWN->{

                }
                MotionEvent.ACTION_UP->{

                }

            }

            return super.dispatchTouchEvent(event)
        }

        /**
         * Reports the click with the same four fields as the entry event in make, then notifies
         * and detaches. Before bindDialog, the invite type falls back to the replay label and the
         * tag is null.
         */
        fun reportAction(){
            val data = hashMapOf<String, String?>().apply {
                put("uid", UserUtilsLite.getUid())
                put("guidance_popup_type", "悬浮窗")
                put("invite_type_float",  if (dialogInfo?.isLive == true) "正在跳舞" else "舞蹈回放片段")
                put("recommended_data_source", dialogInfo?.tag)
            }
            FinderEventsManager.reportLiveGuideClick(data)
            dismissAndNotify()
        }

        /**
         * Calls onGuideClick before the view detaches itself.
         */
        fun dismissAndNotify(){
            listener?.apply {
                onGuideClick()
            }
            if(parent is ViewGroup){
                (parent as ViewGroup).removeView(this)
            }

        }

        fun getActionButton() : ImageView? {
            return actionButton
        }

        fun getSnackbar() : LiveGuideVideoSnackBar? {
            return snackbar
        }

        /**
         * Chooses one source: talent video info when present, otherwise a live stream when isLive,
         * otherwise a background image. show4 runs only once the chosen source is usable.
         */
        fun bindDialog(dialogInfo : PushNewUserWatchLiveNewBean.DialogInfo){
            this.dialogInfo  = dialogInfo
            // Temporary text; bind replaces it with the countdown right after this returns.
            countdownText?.text = dialogInfo.userName
            val videoInfo = dialogInfo.feed.talent_video_info
            // apply returns videoInfo, so the elvis branch runs only when talent_video_info is
            // null. Non-null info without a playable mp4 shows nothing and calls no listener.
            videoInfo?.apply {
                playView?.apply {
                    // Needs a non-empty mp4 path and a positive duration; the video then loops
                    // muted.
                    if(!TextUtils.isEmpty(getMp4()) && getDuration()>0){
                        visibility = View.VISIBLE
                        setVideoPath(getMp4())
                        setLoop(true)
                        setMute(true)
                        snackbar?.show4()
                        getSharedListener()?.run {
                            onRelease()
                        }
                        imageView?.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.live_guide_video_icon))
                    }
                }

            } ?: let {
                if(dialogInfo.isLive) {
                    playView?.apply {
                        // Live playback needs both mix values. Otherwise the shared listener gets
                        // onGuideClick and the card is never shown, though the live icon below is
                        // still set.
                        if (!TextUtils.isEmpty(dialogInfo.feed.getMixSn()) && !TextUtils.isEmpty(dialogInfo.feed.relay?.getMixUsign())) {
                            visibility = View.VISIBLE
                            setLiveSource(
                                dialogInfo.feed.getMixSn(),
                                dialogInfo.feed.relay?.getMixUsign(),
                                dialogInfo.feed.getPull_url(),
                                dialogInfo.feed.getEncode()
                            )
                            startPlay()
                            setMute(true)
                            setRenderMode(0)

                            snackbar?.show4()
                            getSharedListener()?.run {
                                onRelease()
                            }
                        } else {
                            getSharedListener()?.run {
                                onGuideClick()
                            }
                        }
                        imageView?.let { GlideImageLoader.getInstance().displayResource(R.drawable.live_guide_live_icon, it) }
                    }

                }else if(dialogInfo.isWebp){
                    loadWatchBg(dialogInfo)
                    imageView?.let { GlideImageLoader.getInstance().displayResource(R.drawable.live_guide_watch_icon, it) }
                }else {
                    loadWatchBg(dialogInfo)
                    imageView?.let { GlideImageLoader.getInstance().displayResource(R.drawable.live_guide_watch_icon, it) }
                }
            }

        }

        /**
         * With no image URL nothing is shown and no listener is told. The loaded drawable only
         * signals success: the same URL is loaded again into the action button with center crop,
         * then the card is shown and onRelease fires. On failure, onGuideClick fires instead.
         */
        fun loadWatchBg(dialogInfo : PushNewUserWatchLiveNewBean.DialogInfo){
            if (dialogInfo.short_watch_bg == null) {
                return
            }
            val target : CustomTarget<Drawable> = object : CustomTarget<Drawable>() {
                override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                    getActionButton()?.apply {
                        GlideImageLoader.getInstance().loadImage(dialogInfo.short_watch_bg, this, GlideImageLoader.ImageFitType.CenterCrop)
                    }
                    getSnackbar()?.run {
                        show4()
                    }
                    getSharedListener()?.run {
                        onRelease()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    getSharedListener()?.apply {
                        onGuideClick()
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            }
            GlideImageLoader.getInstance().loadDrawable(dialogInfo.short_watch_bg, context, null, target)
        }

        fun onDismissRequested() {
            listener?.onGuideShow(context, false)
        }

        /**
         * Text is the number, "s", then a string resource chosen by the stored dialog: live or
         * webp use one and the rest use another. For example, 12 on a replay dialog gives "12s"
         * followed by string i.
         */
        fun setCountdownText(time: Int) {
            if(dialogInfo?.isLive == true || dialogInfo?.isWebp == true){
                countdownText?.text = time.toString().plus("s").plus(resources.getString(R.string.h))

            }else{
                countdownText?.text = time.toString().plus("s").plus(resources.getString(R.string.i))
            }
        }

        fun setListener(listener: PushNewUserWatchLiveNewBean.LiveGuideBarListener){
            this.listener = listener
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            attachStateListener?.onViewAttachedToWindow(this)
        }

        /**
         * The bar's show4 listener uses this to clean up when the host removes the card.
         */
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            attachStateListener?.onViewDetachedFromWindow(this)
        }

        /**
         * Runs after LayoutInflater finishes this layout, so the children inflated in init exist.
         * The casts require those ids with matching types.
         */
        override fun onFinishInflate() {
            super.onFinishInflate()
            countdownText = findViewById<View>(R.id.O) as TextView
            actionButton = findViewById(R.id.l)
            closeButton = findViewById(R.id.h)
            cardView = findViewById<View>(R.id.M) as CardView
            playView = findViewById<View>(R.id.n0) as BralefenPlayView
            imageView = findViewById<View>(R.id.q) as ImageView
            gestureDetector = GestureDetector(getContext(),
            object : GestureDetector.OnGestureListener {
                override fun onShowPress(e: MotionEvent) {

                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return false
                }

                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent) {

                }

                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    if(e1 != null) {
                        // An upward fling of more than 40 px with any nonzero vertical velocity
                        // reports onSwipeUp. Neither direction consumes the event.
                        if (e1.y - e2.y > 40 && abs(velocityY) > 0) {
                            attachStateListener?.onSwipeUp()

                        }else if(e2.y - e1.y > 40 ){
                            abs(velocityX)
                        }
                        return false
                    }

                    return false
                }

                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

                    return false
                }

            })
            // Inside the lambda, this is the layout, so a tap sends statistics and then
            // reportAction.
            actionButton?.setOnClickListener { view ->
                onActionClick(this, view)
            }
            closeButton?.setOnClickListener { view ->
                onCloseClick(this, view)
            }
        }

        /**
         * Calls the listener only when bounds changed, the point at which show4's deferred
         * slide-in can read a width.
         */
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            if (changed) {
                if(layoutChangeListener != null){
                    layoutChangeListener?.onLayoutChange(this, l, t, r, b)
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Each event goes to the detector first, so flings are seen even when the release is
            // consumed below.
            gestureDetector?.onTouchEvent(event)
            //此处有点击事件
            if (event.action == MotionEvent.ACTION_DOWN) {
                downY = event.y
            }
            if (event.action == MotionEvent.ACTION_UP) {
                upY = event.y
                // A vertical travel of 6 px or more returns true and skips the superclass release
                // handling. For example, down at y 100 and up at 107 gives 7 and is consumed; up
                // at 104 gives 4 and passes through.
                if(abs(downY - upY) >= 6){
                    return true
                }
            }
            return super.onTouchEvent(event)
        }

        fun setSnackbar(snackbar: LiveGuideVideoSnackBar?) {
            this.snackbar = snackbar
        }

        fun setAttachStateListener(listener: OnAttachStateChangeListener?) {
            attachStateListener = listener
        }

        fun setLayoutChangeListener(listener:  OnLayoutChangeListener?) {
            layoutChangeListener = listener
        }

        fun statistics(button:Int){
            val listener = object : ModelRequestListener<BaseBean> {
                override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
                }

                override fun onResponse(response: BaseBean?) {
                }

                override fun onAsyncResponse(response: BaseBean?) {
                }

            }

            // Posts the button code to the live-guide statistics endpoint asynchronously. All
            // three result callbacks are empty, so failures are ignored.
            val request = ModelAdapterRequest(1, HttpConstant.FEED.LIVE_GUIDE_STATISTICS, listener)
            request.addPostParameter("button",button.toString())
            HttpClient.executeAsync(request)
        }

        private fun onActionClick(layout: SnackbarVideoLayout, view: View) {
            // Sends button code 1 before reporting the click and dismissing.
            layout.statistics(1)
            layout.reportAction()
        }

        /**
         * The close button only detaches and reports onGuideShow(true); it sends no statistics.
         */
        private fun onCloseClick(layout: SnackbarVideoLayout, view: View) {
            layout.closeAndRemove()
        }

    }


}
