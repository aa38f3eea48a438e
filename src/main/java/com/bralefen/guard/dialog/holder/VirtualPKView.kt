/*
 * Renders a virtual-guard PK card: the seat occupant's animated or still image, name, power,
 * level, attribute grid and blood bar, plus three quick-gift slots, two pay-mode tabs and a send
 * button. A host fills it through bindData, drives image changes with bindVirtualImage and
 * updateVirtual, and pushes live values with updateProgress and setCountdown; the paths that react
 * to whether the seat is taken end in setDisplayState, which switches between the empty and
 * occupied layouts. Gift and tab taps update selectedGift and payType, and the send button runs
 * sendFightGift, which issues the request through VirtualGuardNet and, for mystery occupants,
 * plays a transform video and cycling guide text until the response or failure restores the card.
 * Outcomes go back to guardListener, and postHide schedules its dismiss. onDetachedFromWindow
 * stops playback, cancels the request, animator and pending hide, and releases the gift-send
 * manager.
 */
package com.bralefen.guard.dialog.holder

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.guard.dialog.isCompactMode
import com.bralefen.guard.dialog.bean.AnimSource
import com.bralefen.guard.dialog.bean.PKAttr
import com.bralefen.guard.dialog.bean.PKGift
import com.bralefen.guard.dialog.bean.PKMessage
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.view.HaemalView
import com.bralefen.guard.dialog.view.PKAttrView
import com.bralefen.guard.dialog.view.PKGiftItemView
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.guard.model.VirtualPKConstant
import com.bralefen.h5.H5UrlConstants
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.ogre.OgreGuardPng
import com.bralefen.resources.R.color
import com.bralefen.resources.popup.ALIGN
import com.bralefen.resources.popup.HJViewPopup
import com.bralefen.resources.popup.Position
import com.bralefen.resources.popup.TooltipView
import com.bralefen.resources.rollingtextview.RollingTextView
import com.bralefen.resources.rollingtextview.strategy.Direction
import com.bralefen.resources.rollingtextview.strategy.KeepCharDirectionStrategy
import com.bralefen.resources.textview.AlphaAnimTextView
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.SpannableStringUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.DeviceUtils
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.bralefen.wallet.WalletManager
import com.prinono.zego.NobleInvisibleHelper
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class VirtualPKView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    /**
     * Root of the inflated layout; in compact mode init replaces its layout params with a fixed
     * 495dp height.
     */
    private val rootLayout: ConstraintLayout

    private val bgImage: ImageView
    private val frameImage: ImageView
    private val giftIcon: ImageView
    /**
     * Plays the transform video while a mystery occupant is being challenged; fadeOutTransform and
     * the send failure path hide and pause it.
     */
    private val transformGiftView: VideoGiftPlayView
    /**
     * Plays the occupant's appraise video; showVideoGift animates it to scale 1.0 on the first
     * frame, so whatever scale it held before (1.5 after a mystery send) becomes the start of that
     * bounce.
     */
    private val effectGiftView: VideoGiftPlayView

    /**
     * Still-image fallback; starts GONE, is shown by showDefVirtualImage and hidden whenever an
     * animated image takes over.
     */
    private val defaultImage: ImageView
    /**
     * Animated texture view; init hands it to ogrePng so guard-bean playback renders here, and its
     * alpha is toggled rather than its visibility.
     */
    private val virtualImage: VirtualImageTextureView

    /**
     * Two-column grid of occupant attributes, backed by attrAdapter.
     */
    private val attrList: RecyclerView

    /**
     * Blood bar; fed a percent out of 100 for mystery occupants and raw current and total values
     * otherwise.
     */
    private val progressView: HaemalView
    private val countdownText: TextView

    private val nameText: AlphaAnimTextView
    private val emptyHint: TextView
    private val powerText: AlphaAnimTextView
    /**
     * Rolling level label; init registers the digits and the characters of the lv. prefix as its
     * character order.
     */
    private val levelText: RollingTextView
    private val arrowImage: ImageView

    private val sendButton: LinearLayout
    private val guideText: TextView
    private val prepareText: TextView
    /**
     * The notice icon and text are nullable and touched only through safe calls, so bindData works
     * whether or not the layout provides them.
     */
    private val noticeImage: ImageView?
    private val noticeText: TextView?

    private val ogrePng = OgreGuardPng()

    /**
     * Set by bindData; when true updateSendState keeps the send button disabled and bindData
     * attaches no gift click listeners.
     */
    private var isLive: Boolean = false

    // props
    var liveId: String? = null
        private set
    var authorId: String? = null
        private set
    /**
     * Compared with the current user id in sendFightGift: equal gives checkOpen 0, anything else,
     * including null, gives 1.
     */
    private var guardId: String? = null
    /**
     * Guard bean used for ogrePng playback in the ready listener; updateVirtual overwrites it on
     * every call, so a call that omits guardAdapterBean clears it.
     */
    private var guardAdapter: GuardAdapterBean? = null
    var tabItem: TabItem? = null
        private set
    var liveEventData: LiveRoomCommonEventData? = null
    /**
     * Forwarded unchanged to the send-gift report.
     */
    var extraCount: Int? = null
    var guardListener: VirtualGuardListener? = null

    /**
     * Gift the send button will use; set by bindData from the last gift flagged selected (only
     * when not live) or by a gift tap, and kept across bindData calls that flag none.
     */
    private var selectedGift: PKGift? = null
    /**
     * Either 1 or 64, switched by the two mode tabs; it picks which guide text updateSendState
     * shows and is passed to sendFightGift.
     */
    private var payType: Int = 1
    /**
     * Last shown gift popup, kept so the next showGiftTooltip can dismiss it first.
     */
    private var tooltip: TooltipView? = null
    /**
     * Initialized before init, which calls giftSendManager.updateAccount(); onDetachedFromWindow releases
     * it.
     */
    private val giftSendManager = GiftSendManager()
    /**
     * Only the most recent send request is kept; onDetachedFromWindow cancels it.
     */
    private var httpTask: HttpTask? = null

    /**
     * pngArray, endTime and imageId cache the last animated image applied; the ready listener
     * replays pngArray with endTime, and updateVirtual compares imageId to detect a new image
     * during a transform.
     */
    private var pngArray: VirtualImageTextureView.PngVirtualArray? = null
    private var endTime: Long = 0
    private var imageId: String? = null

    /**
     * Created lazily once and reused; cancelled when a mystery send resolves and on detach.
     */
    private var transformAnimator: ValueAnimator? = null

    /**
     * The attrs setter rebinds every row, and showAnim is only read at bind time, so callers must
     * set showAnim before assigning attrs.
     */
    private var attrAdapter = object : RecyclerView.Adapter<AttrHolder>() {
        var attrs: List<PKAttr>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var showAnim: Boolean = false

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AttrHolder {
            // Each row is a fresh PKAttrView built in code, with no XML layout.
            return AttrHolder(PKAttrView(context))
        }

        override fun getItemCount(): Int {
            return attrs?.size ?: 0
        }

        override fun onBindViewHolder(holder: AttrHolder, position: Int) {
            // A null list never reaches here because getItemCount reports zero for it.
            holder.bindAttr(attrs?.get(position), showAnim)
        }
    }

    /**
     * Holds the three gift slots in slot order; bindData maps giftList entries onto it by index.
     */
    private val giftItems = mutableListOf<PKGiftItemView>()
    /**
     * True once the ready listener has started animated playback; it blocks replaying on later
     * ready callbacks and is reset wherever playback is stopped.
     */
    private val imageReady = AtomicBoolean(false)

    /**
     * A single instance, so removeCallbacks in onDetachedFromWindow can cancel a pending hide.
     */
    private val hideRunnable = Runnable { runListenerCallback(this) }

    /**
     * Schedules guardListener.dismiss after delay milliseconds; even a delay of 0 runs on a later
     * message-loop pass, not immediately.
     */
    fun postHide(delay: Long) {
        postDelayed(hideRunnable, delay)
    }

    /**
     * Does nothing for a missing or empty url; the listener is replaced on each call, and only
     * onFirstFrame acts.
     */
    private fun showVideoGift(data: AnimSource) {
        if (data.url.isNullOrEmpty()) return
        effectGiftView.setVideoGiftStateListener(object : VideoGiftPlayView.IVideoGiftStateListener {
            override fun onComplete() {
            }

            override fun onLoaded(url: String) {
            }

            override fun onError() {
            }

            override fun onFirstFrame() {
                // 第一帧回来之后显示出来
                ViewCompat.animate(effectGiftView)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setInterpolator(BounceInterpolator())
                    .setDuration(100)
                    .start()
            }
        })
        // Passes the source's md5, width and height; the view keeps its current scale until
        // onFirstFrame bounces it to 1.0 over 100ms.
        effectGiftView.playVideo(data.url, data.md5, 0, data.width, data.height)
    }

    /**
     * Dismisses any open popup at once, then defers the new one with post so it is built when the
     * anchor view's queue runs.
     */
    private fun showGiftTooltip(selectGiftView: PKGiftItemView) {
        tooltip?.dismiss()
        selectGiftView.post {
            showGiftPopup(this, selectGiftView)
        }
    }

    /**
     * Loads imageUrl into defaultImage, falling back to the occupant's screenshot; if both are
     * null or empty the view is left as it was.
     */
    private fun showDefVirtualImage(imageUrl: String?) {
        var url = imageUrl
        if (url.isNullOrEmpty()) {
            url = tabItem?.occupyMessage?.screenshot
        }
        LogManager.getInstance().log("virtualpk", "showDefVirtualImage = $url")
        if (!url.isNullOrEmpty()) {
            defaultImage.visibility = View.VISIBLE
            GlideImageLoader.getInstance()
                .loadImage(url, defaultImage, GlideImageLoader.ImageFitType.CenterInside, -1, -1)
        }
    }

    /**
     * Low-end devices and arrays without animation info are ignored here; otherwise the array is
     * cached, played at the ogre size, and the display state re-derived from the occupant's
     * isEmpty flag.
     */
    private fun showVirtualImage(pngVirtualArray: VirtualImageTextureView.PngVirtualArray?, endTime: Long) {
        if (pngVirtualArray == null) return

        if (!DeviceUtils.isLowEndDevice()) {
            if (!pngVirtualArray.aniInfoMap.isNullOrEmpty()) {
                defaultImage.visibility = View.GONE
                this.pngArray = pngVirtualArray
                this.endTime = endTime
                this.imageId = pngVirtualArray.imageId
                virtualImage.setVirtualArray(pngVirtualArray, endTime)
                virtualImage.alpha = 1f
                virtualImage.playVirtual(OgreGuardPng.width, OgreGuardPng.height, pngVirtualArray, endTime)
                // Without an occupy message the display state is left unchanged.
                tabItem?.occupyMessage?.let {
                    if (it.isEmpty) {
                        // 无人占座
                        setDisplayState(0)
                    } else {
                        // 有人占座
                        setDisplayState(2)
                    }
                }
            }
        }
    }

    /**
     * The animator counts 0 to 3 every 2000ms and repeats forever; each tick rewrites guideText
     * through updateTransformText, so it must be cancelled before guideText is set again.
     */
    private fun startTransformAnimation() {
        if (transformAnimator == null) {
            transformAnimator = ValueAnimator.ofInt(0, 3).setDuration(2000).apply {
                repeatCount = ValueAnimator.INFINITE
            }
            // Added inside the null check, so repeated starts reuse one listener instead of
            // stacking them.
            transformAnimator?.addUpdateListener { animation ->
                updateTransformText(this, animation)
            }
        }
        transformAnimator?.start()
    }

    /**
     * Fades the transform video out over 1000ms; on end it pauses playback and pins alpha to 0,
     * while a cancelled fade leaves both untouched.
     */
    private fun fadeOutTransform() {
        ViewCompat.animate(transformGiftView)
            .alpha(0f)
            .setDuration(1000)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                }

                override fun onAnimationEnd(view: View) {
                    transformGiftView.pause()
                    transformGiftView.alpha = 0f
                }

                override fun onAnimationCancel(view: View) {
                }
            })
            .start()
    }

    /**
     * Applies a tab returned by a mystery send: the new occupant is bound with animation, but only
     * giftGuide and screenshot are copied into the stored tabItem, which is otherwise kept. The
     * animator is cancelled before updateSendState so no later tick overwrites the restored guide
     * text, and the send button ends disabled with no gift selected.
     */
    private fun updateFromTab(data: TabItem) {
        bindOccupyMessage(data.occupyMessage, true)
        tabItem?.giftGuide = data.giftGuide
        tabItem?.occupyMessage?.screenshot = data.occupyMessage?.screenshot
        transformAnimator?.cancel()
        updateSendState(null, false)
    }

    /**
     * Writes the con value text in one of three forms: mystery shows only the percent (conProgress
     * 42 gives 42%); a zero total shows ---/---; otherwise both values go through formatWan with a
     * w suffix, each half in its own color.
     */
    @SuppressLint("SetTextI18n")
    private fun updateConProgress(
        conNow: Long,
        conTotal: Long,
        mystery: Boolean = false,
        conProgress: Int = 0
    ) {
        if (mystery) {
            val occupyConText = SpannableStringUtils.getBuilder(conProgress.toString() + "%")
                .setForegroundColor(resources.getColor(color.virtual_pk_con_now))
                .create()
            conValueText.text = occupyConText
        } else {
            if (conTotal == 0L) {
                val occupyConText = SpannableStringUtils.getBuilder("---")
                    .setForegroundColor(resources.getColor(color.virtual_pk_con_now))
                    .append("/---")
                    .setForegroundColor(resources.getColor(color.virtual_pk_con_total))
                    .create()
                conValueText.text = occupyConText
            } else {
                val occupyConText = SpannableStringUtils.getBuilder(NumberUtils.formatWan(conNow.toLong(), "w"))
                    .setForegroundColor(resources.getColor(color.virtual_pk_con_now))
                    .append("/" + NumberUtils.formatWan(conTotal.toLong(), "w"))
                    .setForegroundColor(resources.getColor(color.virtual_pk_con_total))
                    .create()
                conValueText.text = occupyConText
            }
        }
    }

    /**
     * In a live room the button is disabled, the guide text fixed and prepareText left as it was.
     * Otherwise the guide text comes from the gift's text for the current payType, then the tab's
     * giftGuide, then the built-in default, with the gift's difficulty text appended in
     * parentheses when present.
     */
    private fun updateSendState(selectSendGift: PKGift?, enable: Boolean) {
        if (isLive) {
            sendButton.isEnabled = false
            guideText.text = "开播端不支持发起战斗"
        } else {
            sendButton.isEnabled = enable
            var guideText = "挑战Ta守护主播"
            var prepareText = ""
            if (selectSendGift != null) {
                val gift: String? = if (payType == 1) {
                    selectSendGift.giftGuideDou
                } else {
                    selectSendGift.giftGuideBeiKe
                }
                // Example: with payType 64 and giftGuideBeiKe null, a non-null tab giftGuide wins
                // over the default text.
                guideText = gift ?: (tabItem?.giftGuide ?: guideText)
                if (!TextUtils.isEmpty(selectSendGift.victoryDifficultyText)) {
                    guideText += "(" + selectSendGift.victoryDifficultyText + ")"
                }
                // The prepare line is shown only for a gift with non-empty prepare text; every
                // other non-live path hides it.
                if (!selectSendGift.giftPrepareText.isNullOrEmpty()) {
                    prepareText = selectSendGift.giftPrepareText ?: ""
                    this.prepareText.visibility = View.VISIBLE
                    this.prepareText.text = prepareText
                } else {
                    this.prepareText.visibility = View.GONE
                }
            } else {
                guideText = tabItem?.giftGuide ?: guideText
                this.prepareText.visibility = View.GONE
            }
            this.guideText.text = guideText
        }
    }

    /**
     * Chooses how the occupant is drawn. A failed update with no end time stops animation and
     * shows the empty state; a failed one with an end time, or any update on a low-end device,
     * fades the transform video and falls back to the still image. Otherwise a non-empty animated
     * array is shown, cross-fading when transform brings a new imageId; an array without animation
     * shows its screenshot; a null array either resets or plays guardAdapterBean through ogrePng.
     */
    fun updateVirtual(
        pngVirtualArray: VirtualImageTextureView.PngVirtualArray?,
        endTime: Long,
        transform: Boolean = false,
        success: Boolean = true,
        guardAdapterBean: GuardAdapterBean? = null
    ) {
        LogManager.getInstance().log("virtualpk", "updateVirtual imageId = ${pngVirtualArray?.imageId}")
        // Stored before branching, so the ready listener in bindVirtualImage sees this bean, or
        // null, afterwards.
        this.guardAdapter = guardAdapterBean
        if (!success) {
            if (endTime <= 0) {
                virtualImage.stopVirtual()
                imageReady.set(false)
                setDisplayState(0)
            } else {
                fadeOutTransform()
                showDefVirtualImage(null)
            }
        } else if (DeviceUtils.isLowEndDevice()) {
            virtualImage.stopVirtual()
            fadeOutTransform()
            showDefVirtualImage(null)
        } else {
            // 占座信息缺失时继续走下面的无形象逻辑
            pngVirtualArray?.let { array ->
                if (!array.aniInfoMap.isNullOrEmpty()) {
                    // Cross-fade case: the new image starts at alpha 0 and rises to 1 over 1000ms
                    // while fadeOutTransform takes the transform video down over the same 1000ms.
                    if (transform && !TextUtils.equals(array.imageId, imageId)) {
                        // 变身之前换新图了，走老逻辑显示新图，缓动替换原图
                        imageId = array.imageId
                        virtualImage.alpha = 0f
                        defaultImage.visibility = View.GONE
                        this.pngArray = array
                        this.endTime = endTime
                        virtualImage.setVirtualArray(array, endTime)
                        ViewCompat.animate(virtualImage)
                            .alpha(1f)
                            .setDuration(1000)
                            .start()
                        fadeOutTransform()
                        virtualImage.playVirtual(OgreGuardPng.width, OgreGuardPng.height, array, endTime)
                        tabItem?.occupyMessage?.let {
                            if (it.isEmpty) {
                                // 无人占座
                                setDisplayState(0)
                            } else {
                                // 有人占座
                                setDisplayState(2)
                            }
                        }
                    } else {
                        // Same image or no transform: showVirtualImage applies it directly and
                        // itself skips low-end devices.
                        imageId = array.imageId
                        showVirtualImage(array, endTime)
                    }
                } else {
                    // The array carries no animation, so its screenshot, or the occupant's if that
                    // is empty, is shown instead.
                    imageId = array.imageId
                    fadeOutTransform()
                    showDefVirtualImage(array.screenshot)
                }
            } ?: run {
                // Same reset as a failed update with no end time: playback stops, imageReady
                // clears so a later ready callback can replay, and the empty layout shows.
                if (endTime <= 0) {
                    virtualImage.stopVirtual()
                    imageReady.set(false)
                    setDisplayState(0)
                } else {
                    virtualImage.stopVirtual()
                    fadeOutTransform()
                    val logic = guardAdapterBean
                    if (logic != null) {
                        // The still image is hidden only once playback actually starts, and
                        // restored from the occupant screenshot when it ends.
                        ogrePng.play(logic, object : EffectAnimCallback {
                            override fun onEffectStart() {
                                virtualImage.alpha = 1f
                                defaultImage.visibility = View.GONE
                            }

                            override fun onEffectEnd() {
                                ogrePng.clearPlayback()
                                showDefVirtualImage(null)
                            }

                            override fun onPlayProgressed() {
                            }
                        })
                    } else {
                        showDefVirtualImage(null)
                    }
                }
            }
        }
    }

    /**
     * Copies an occupant message into the labels, attribute grid and blood bar; a null message
     * changes nothing. anim controls the text transitions and the attribute row animation.
     */
    private fun bindOccupyMessage(occupyMessage: PKMessage?, anim: Boolean) {
        occupyMessage?.let {
            // Set before attrs because assigning attrs rebinds the rows immediately.
            attrAdapter.showAnim = anim
            attrAdapter.attrs = it.attributeList
            nameText.showText(it.nickname ?: "", anim)
            powerText.showText("战斗力：${it.power}", anim)
            // A null or empty level string is shown as lv.0.
            if (!it.levelStr.isNullOrEmpty()) {
                levelText.setText("lv.${it.levelStr}", anim)
            } else {
                levelText.setText("lv.0", anim)
            }

            // Mystery occupants expose only a percent, so the bar uses conProgress out of 100; for
            // example 30 fills 30 of 100.
            if (it.isMystery) {
                progressView.setBlood(it.conProgress, 100)
            } else {
                progressView.setBlood(it.conNow.toInt(), it.conTotal.toInt())
            }

            updateConProgress(it.conNow, it.conTotal, it.isMystery, it.conProgress)

            // 显示座位状态
            if (it.isEmpty) {
                // 无人占座
                setDisplayState(0)
            } else {
                // 有人占座
                setDisplayState(2)
            }

            // The appraise video plays only when the message carries an android source with a
            // non-empty url.
            it.appraise?.android?.let { android ->
                showVideoGift(android)
            }
        }
    }

    /**
     * Registers a ready listener on the texture view that captures this message; nothing is drawn
     * until the view reports ready. A null message registers nothing and keeps any earlier
     * listener.
     */
    fun bindVirtualImage(occupyMessage: PKMessage?) {
        occupyMessage?.let { msg ->
            virtualImage.setOnReadyListener { _, _ ->
                when (msg.giftLevel) {
                    // Level icons exist only for levels 1 to 3; any other level keeps the current
                    // icon.
                    1 -> {
                        giftIcon.setImageResource(R.drawable.virtual_pk_gift_level_1)
                    }
                    2 -> {
                        giftIcon.setImageResource(R.drawable.virtual_pk_gift_level_2)
                    }
                    3 -> {
                        giftIcon.setImageResource(R.drawable.virtual_pk_gift_level_3)
                    }
                }
                val isLowDeviceType = DeviceUtils.isLowEndDevice()
                if (isLowDeviceType) {
                    showDefVirtualImage(msg.screenshot)
                } else {
                    // pngArray and guardAdapter are read when the view becomes ready, not when
                    // this method runs, so updates made in between take effect. A cached array
                    // wins, then the guard bean, then the message screenshot.
                    pngArray?.let {
                        if (!it.aniInfoMap.isNullOrEmpty()) {
                            // imageReady makes this a one-time start until something stops
                            // playback and clears it.
                            if (!imageReady.get()) {
                                virtualImage.playVirtual(OgreGuardPng.width, OgreGuardPng.height, it, endTime)
                                virtualImage.alpha = 1f
                                imageReady.set(true)
                            }
                        } else {
                            showDefVirtualImage(it.screenshot)
                        }
                        return@setOnReadyListener
                    }
                    guardAdapter?.let { bean ->
                        ogrePng.play(bean, object : EffectAnimCallback {
                            override fun onEffectStart() {
                                virtualImage.alpha = 1f
                                defaultImage.visibility = View.GONE
                            }

                            override fun onEffectEnd() {
                                ogrePng.clearPlayback()
                                showDefVirtualImage(bean.screenshot)
                            }

                            override fun onPlayProgressed() {
                            }
                        })
                        return@setOnReadyListener
                    }
                    showDefVirtualImage(msg.screenshot)
                }
            }
        }
    }

    /**
     * Sends a fight gift. For payType 1 a selected gift whose amount exceeds the wallet balance
     * stops here with the balance dialog; other pay types, or no selected gift, skip this check.
     * The request starts first, and for a mystery occupant the transform video and text then run
     * until a response arrives.
     */
    fun sendFightGift(receiverUid: String?, giftId: String, payType: Int) {
        if (payType == 1) {
            val gift = selectedGift
            if (gift != null && gift.amount > WalletManager.getBalance(UserUtilsLite.getUserId())) {
                giftSendManager.showNoBalanceDialog(context, R.string.balance_not_enough)
                return
            }
        }
        // checkOpen is 0 only when the bound guard id equals the current user id.
        val checkOpen =
            if (TextUtils.equals(guardId, UserUtilsLite.getUserId())) 0 else 1
        httpTask = VirtualGuardNet.sendFightGift(
            receiverUid, giftId, payType, liveId,
            null, checkOpen, object : JsonRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Only a mystery occupant expects a replacement tab in the response; every
                    // other successful send just schedules an immediate hide.
                    if (tabItem?.occupyMessage?.isMystery == true) {
                        val time = response?.optLong("time")
                        val data = response?.optJSONObject("data")
                        if (data != null) {
                            // The data object is parsed into a new TabItem whose plugin is built
                            // from the sender field, the response time and this liveId; a parse
                            // that yields null hides at once.
                            val newTab: TabItem? = JSONUtils.fromJson(
                                TabItem::class.java,
                                data.toString()
                            )
                            if (newTab != null) {
                                newTab.plugin = newTab.toPlugin(
                                    data.optString("sender"),
                                    time,
                                    liveId
                                )

                                // updateFromTab may already start the appraise video; the scale is
                                // then set to 1.5 before the second showVideoGift, so the
                                // first-frame animation brings it from 1.5 down to 1.0.
                                updateFromTab(newTab)
                                effectGiftView.scaleX = 1.5f
                                effectGiftView.scaleY = 1.5f
                                // tagImg is read from data rather than the parsed message and
                                // written onto it after binding but before the listener receives
                                // the tab.
                                newTab.occupyMessage?.tagImg = data.optString("tagImg")
                                newTab.occupyMessage?.appraise?.android?.let {
                                    showVideoGift(it)
                                }
                                guardListener?.onSendStateChanged(1, newTab)

                                // 隐藏dialog
                                postHide(2000)
                            } else {
                                postHide(0)
                            }
                        } else {
                            postHide(0)
                        }
                    } else {
                        postHide(0)
                    }
                    // Called for every successful response, mystery or not, before reporting.
                    guardListener?.onSendGiftSuccess()
                    // The report reads selectedGift at response time, and any exception is
                    // swallowed so reporting cannot affect the send flow.
                    try {
                        val totalTime: Long = guardListener?.getWatchTime() ?: 0L
                        val requestId: String = guardListener?.getRequestId() ?: ""
                        liveEventData?.let {
                            FinderEventsManager.reportSendGift(
                                it.copyWith(null),
                                selectedGift?.giftId ?: "",
                                1,
                                selectedGift?.amount?.toFloat() ?: -1.0f,
                                "战斗礼物",
                                extraCount,
                                receiverUid,
                                payType,
                                totalTime,
                                requestId
                            )
                        }
                    } catch (e: Exception) {
                        // 上报失败不影响送礼
                    }
                }

                // payType in this listener is the method parameter, which shadows the field; both
                // log lines carry the same text under two tags.
                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    msg: String?,
                    jsonRet: JSONObject?
                ) {
                    LogManager.getInstance()
                        .log("VirtualPKView", "virtualpk send http result error=$errno msg=$msg payType=$payType")
                    LogManager.getInstance()
                        .log("virtualpk", "virtualpk send http result error=$errno msg=$msg payType=$payType")
                    // 2202 shows a pay-type-specific notice: the balance dialog for 1, a toast for
                    // 64, nothing for other types.
                    if (errno == 2202) {
                        if (payType == 1) {
                            giftSendManager.showNoBalanceDialog(context, R.string.balance_not_enough)
                        } else if (payType == 64) {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.beike_not_enough))
                        }
                    } else if (errno == 10026) {
                        // For 10026 with a message, the toast is shown and the view hides at once,
                        // returning before the state listener and the mystery rollback run;
                        // without a message it falls through to them.
                        if (msg != null) {
                            ToastUtils.showCustom(AppEnvLite.getContext(), msg, false)
                            postHide(0)
                            return
                        }
                    } else if (msg != null) {
                        ToastUtils.showShort(AppEnvLite.getContext(), msg)
                    }
                    // Reports the failure with no tab. For a mystery occupant the card is then
                    // rolled back: transform video hidden and paused, the stored occupant rebound
                    // without animation, the text animator stopped, and the send button re-enabled
                    // unless canSend is false, but only when a gift is selected.
                    guardListener?.onSendStateChanged(2, null)
                    if (tabItem?.occupyMessage?.isMystery == true) {
                        transformGiftView.alpha = 0f
                        transformGiftView.pause()

                        bindOccupyMessage(tabItem?.occupyMessage, false)
                        transformAnimator?.cancel()

                        selectedGift?.let {
                            updateSendState(it, tabItem?.canSend != false)
                        }
                    }
                }
            })
        // Runs right after the request is issued; disabling the button blocks repeat sends until
        // updateFromTab or the failure rollback calls updateSendState.
        if (tabItem?.occupyMessage?.isMystery == true) {
            startTransformAnimation()
            sendButton.isEnabled = false
            guardListener?.onSendStateChanged(0, null)
            transformGiftView.alpha = 1f
            // The transform video plays only if the occupant message carries an android transform
            // source.
            tabItem?.occupyMessage?.transform?.android?.let {
                transformGiftView.playVideo(it.url, it.md5, 0, it.width, it.height)
            }
        }
    }

    /**
     * Entry point for a tab: stores ids, flags and the guard bean, shows the double-exp notice
     * only when its text is non-empty, binds the occupant without animation, fills the gift slots
     * and derives the send state. Gift selection, tooltips and click listeners apply only outside
     * live rooms.
     */
    fun bindData(
        isLive: Boolean,
        data: TabItem,
        liveId: String,
        authorId: String,
        guardId: String?,
        logic: GuardAdapterBean?
    ) {
        this.isLive = isLive
        tabItem = data
        this.liveId = liveId
        this.authorId = authorId
        this.guardId = guardId
        this.guardAdapter = logic
        if (!TextUtils.isEmpty(data.doubleExpNotice)) {
            noticeText?.text = data.doubleExpNotice
            noticeImage?.visibility = View.VISIBLE
            noticeText?.visibility = View.VISIBLE
        } else {
            noticeImage?.visibility = View.GONE
            noticeText?.visibility = View.GONE
        }

        bindOccupyMessage(data.occupyMessage, false)
        // Entries go to slots by position, one slot per index; when several are flagged selected,
        // the last becomes selectedGift and its tooltip replaces the earlier ones.
        data.giftList?.forEachIndexed { index, gift ->
            giftItems[index].setGift(gift)
            if (!isLive && gift.selected) {
                selectedGift = gift
                showGiftTooltip(giftItems[index])
            }
        }
        // Uses selectedGift, possibly retained from an earlier bind, and the tab's canSend.
        updateSendState(selectedGift, data.canSend)

        if (!isLive) {
            giftView1.setOnClickListener(this)
            giftView2.setOnClickListener(this)
            giftView3.setOnClickListener(this)
        }
    }

    /**
     * Reloads the tab background, rounded with two 10dp radii and two zero radii, on every call.
     * States 1 and 2 set identical visibilities, with countdown, name and power shown and the
     * arrow and empty hint hidden. Any other value only reloads the background.
     */
    fun setDisplayState(state: Int) {
        tabItem?.background?.let {
            GlideImageLoader.getInstance().loadRoundImage(
                it, bgImage, Resource.dpToPxFloat(10f),
                Resource.dpToPxFloat(10f), 0f, 0f, -1, -1
            )
        }
        when (state) {
            // The empty state also zeroes the texture view's alpha; the occupied states never
            // raise it, leaving that to the image paths.
            0 -> {
                // 无人
                virtualImage.alpha = 0f
                frameImage.visibility = View.VISIBLE
                attrList.visibility = View.VISIBLE
                countdownText.visibility = View.INVISIBLE
                nameText.visibility = View.INVISIBLE
                powerText.visibility = View.INVISIBLE
                levelText.visibility = View.VISIBLE
                protectText.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                conValueText.visibility = View.VISIBLE
                arrowImage.visibility = View.VISIBLE
                emptyHint.visibility = View.VISIBLE
            }
            1 -> {
                frameImage.visibility = View.VISIBLE
                attrList.visibility = View.VISIBLE
                countdownText.visibility = View.VISIBLE
                nameText.visibility = View.VISIBLE
                powerText.visibility = View.VISIBLE
                levelText.visibility = View.VISIBLE
                protectText.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                conValueText.visibility = View.VISIBLE
                arrowImage.visibility = View.INVISIBLE
                emptyHint.visibility = View.INVISIBLE
            }
            2 -> {
                // 有人
                frameImage.visibility = View.VISIBLE
                attrList.visibility = View.VISIBLE
                countdownText.visibility = View.VISIBLE
                nameText.visibility = View.VISIBLE
                powerText.visibility = View.VISIBLE
                levelText.visibility = View.VISIBLE
                protectText.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE
                conValueText.visibility = View.VISIBLE
                arrowImage.visibility = View.INVISIBLE
                emptyHint.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only prefixes the given preformatted string; no time arithmetic happens here.
     */
    fun setCountdown(endTime: String) {
        countdownText.text = "倒计时: $endTime"
    }

    /**
     * Live progress updates always use the non-mystery format, so a mystery card receiving one
     * switches to current/total text.
     */
    fun updateProgress(beidaProgress: PKActionItem.PKProgress) {
        progressView.setBlood(
            beidaProgress.blood.toInt(),
            beidaProgress.blood_total.toInt()
        )
        updateConProgress(beidaProgress.blood, beidaProgress.blood_total, false)
    }

    // quick gift
    private val giftView1: PKGiftItemView
    /**
     * These slots and the views below are declared after the methods but assigned in init, which
     * comes after every property initializer in the class.
     */
    private val giftView2: PKGiftItemView
    private val giftView3: PKGiftItemView

    private val subscribeLink: TextView

    private val modeOneTab: TextView
    private val modeTwoTab: TextView

    /**
     * protectText and conValueText are only toggled by setDisplayState; conValueText gets its text
     * from updateConProgress.
     */
    private val protectText: TextView
    private val conValueText: TextView

    /**
     * Gift taps make one slot selected, refresh the send state and show that gift's popup; mode
     * tabs switch payType to 1 or 64 and put all slots in display state 0 or 1. Send is blocked
     * when VirtualConfig disables PK for the live scene, then routed through the noble-invisible
     * dialog. Other ids do nothing.
     */
    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                R.id.virtual_pk_gift1 -> {
                    giftView1.isSelected = true
                    giftView2.isSelected = false
                    giftView3.isSelected = false
                    selectedGift = giftView1.getGift()
                    // canSend != false treats a missing tabItem as sendable.
                    updateSendState(selectedGift, tabItem?.canSend != false)
                    showGiftTooltip(giftView1)
                }
                R.id.virtual_pk_gift2 -> {
                    giftView1.isSelected = false
                    giftView2.isSelected = true
                    giftView3.isSelected = false
                    selectedGift = giftView2.getGift()
                    updateSendState(selectedGift, tabItem?.canSend != false)
                    showGiftTooltip(giftView2)
                }
                R.id.virtual_pk_gift3 -> {
                    giftView1.isSelected = false
                    giftView2.isSelected = false
                    giftView3.isSelected = true
                    selectedGift = giftView3.getGift()
                    updateSendState(selectedGift, tabItem?.canSend != false)
                    showGiftTooltip(giftView3)
                }
                R.id.virtual_pk_mode_one -> {
                    modeTwoTab.isSelected = false
                    modeOneTab.isSelected = true
                    payType = 1
                    giftView1.setDisplayState(0)
                    giftView2.setDisplayState(0)
                    giftView3.setDisplayState(0)
                    updateSendState(selectedGift, tabItem?.canSend != false)
                }
                R.id.virtual_pk_mode_two -> {
                    modeTwoTab.isSelected = true
                    modeOneTab.isSelected = false
                    payType = 64
                    giftView1.setDisplayState(1)
                    giftView2.setDisplayState(1)
                    giftView3.setDisplayState(1)
                    updateSendState(selectedGift, tabItem?.canSend != false)
                }
                R.id.virtual_pk_send -> {
                    if (VirtualConfig.isDisabled(VirtualConfig.FUNCTION_PK, VirtualConfig.SCENE_LIVE)) {
                        return
                    }
                    // OK and ignore both send the selected gift with the current payType to
                    // authorId, OK also notifying the listener; cancel, or no selected gift, sends
                    // nothing.
                    NobleInvisibleHelper.getInstance()
                        .showDialog(this@VirtualPKView.context, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                            override fun onInvisibleDialogOK() {
                                selectedGift?.giftId?.let {
                                    sendFightGift(authorId, it, payType)
                                    guardListener?.onInvisibleCallBack()
                                }
                            }

                            override fun onInvisibleDialogCancel() {}
                            override fun onInvisibleDialogIgnore() {
                                selectedGift?.giftId?.let {
                                    sendFightGift(authorId, it, payType)
                                }
                            }
                        })
                }
                // Opens the subscribe page as a dialog at 75% height, flagged landscape when the
                // display is landscape.
                R.id.virtual_pk_subscribe -> {
                    val link =
                        if (DisplayUtils.isLandscape()) JumpUtils.SubscriptH5Inner.create(H5UrlConstants.VIRTUAL_PK_SUBSCRIBE_URL).dialogMode(true)
                            .heightPercent(0.75f).landscape(true) else JumpUtils.SubscriptH5Inner.create(H5UrlConstants.VIRTUAL_PK_SUBSCRIBE_URL)
                            .dialogMode(true).heightPercent(0.75f)
                    link.open()
                }
            }
        }
    }

    /**
     * Helpers that receive the view as an argument and act on its members.
     */
    companion object {
        @JvmStatic
        private fun runListenerCallback(view: VirtualPKView) {
            view.guardListener?.dismiss()
        }

        /**
         * Builds the popup from the gift's clickToast above the slot, centered, auto-dismissed
         * after 2000ms, and stores it on the view for later dismissal.
         */
        private fun showGiftPopup(
            virtualPKView: VirtualPKView,
            selectGiftView: PKGiftItemView
        ) {
            val gift = selectGiftView.getGift()
            virtualPKView.tooltip = HJViewPopup.create(selectGiftView)
                .text(gift?.clickToast)
                .backgroundColor(virtualPKView.resources.getColor(color.virtual_pk_tooltip_bg))
                .delay(0)
                .align(ALIGN.CENTER)
                .autoDismiss(true, 2000)
                .position(Position.TOP)
                .landscape(DisplayUtils.isLandscape())
                .textSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                .show(virtualPKView)
        }

        @SuppressLint("SetTextI18n")
        private fun updateTransformText(virtualPKView: VirtualPKView, animation: ValueAnimator) {
            // The animated value 0 to 3 is taken modulo the frame list size, so it always indexes
            // inside the list whatever its length.
            val index = animation.animatedValue as Int
            virtualPKView.guideText.text =
                "变身中" + VirtualPKConstant.getFrames()[index % VirtualPKConstant.getFrames().size]
        }
    }

    /**
     * A null attribute leaves the row's view as it was; a null value is shown as --.
     */
    class AttrHolder(v: PKAttrView) : RecyclerView.ViewHolder(v) {
        private var attrView = v
        fun bindAttr(attr: PKAttr?, anim: Boolean) {
            attr?.let {
                attrView.setAttr(
                    it.desc,
                    it.icon,
                    it.value ?: "--",
                    anim
                )
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block already
     * sees ogrePng, attrAdapter, giftItems and giftSendManager. The layout must be inflated before
     * any findViewById below.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_virtual_pk, this, true)

        // The card fills its parent in both directions.
        layoutParams = ConstraintLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        rootLayout = findViewById(R.id.virtual_pk_root)
        // In compact mode the root gets a fixed 495dp height and the two mode tabs below are
        // shown; otherwise the tabs are gone.
        if (isCompactMode()) {
            rootLayout.layoutParams =
                FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(495f))
        }

        transformGiftView = findViewById(R.id.virtual_pk_transform_gift)
        bgImage = findViewById(R.id.virtual_pk_bg)
        frameImage = findViewById(R.id.virtual_pk_frame)
        giftIcon = findViewById(R.id.virtual_pk_gift_level)
        effectGiftView = findViewById(R.id.virtual_pk_effect_gift)

        defaultImage = findViewById<ImageView>(R.id.virtual_pk_default_image).apply { visibility = View.GONE }
        virtualImage = findViewById<VirtualImageTextureView>(R.id.virtual_pk_image).apply {
            // Binding the texture view here lets updateVirtual and the ready listener play guard
            // beans without further setup.
            ogrePng.setTextureView(this)
        }

        attrList = findViewById<RecyclerView>(R.id.virtual_pk_attr_list).apply {
            // Two columns laid out vertically, not reversed.
            layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
            adapter = attrAdapter
        }

        progressView = findViewById(R.id.virtual_pk_progress)
        countdownText = findViewById<TextView>(R.id.virtual_pk_countdown).apply {
            typeface = GlobalFunctionsLite.getNumberTypeface()
        }

        // AlphaAnimTextView exposes two text views, outView and inView; both get the same 150dp
        // max width and the 13dp bold, single-line, end-ellipsized style.
        nameText = findViewById<AlphaAnimTextView>(R.id.virtual_pk_name).apply {
            outView.maxWidth = Resource.dpToPx(150)
            outView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            outView.maxLines = 1
            outView.setTextColor(resources.getColor(color.virtual_pk_name))
            outView.ellipsize = TextUtils.TruncateAt.END
            outView.paint.isFakeBoldText = true

            inView.maxWidth = Resource.dpToPx(150)
            inView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            inView.maxLines = 1
            inView.setTextColor(resources.getColor(color.virtual_pk_name))
            inView.ellipsize = TextUtils.TruncateAt.END
            inView.paint.isFakeBoldText = true
        }
        emptyHint = findViewById(R.id.virtual_pk_empty_hint)
        powerText = findViewById<AlphaAnimTextView>(R.id.virtual_pk_power).apply {
            // Both inner views get the power background with 28dp left and 10dp right padding.
            val hPadding = Resource.dpToPx(28)
            val vPaddingLeft = Resource.dpToPx(10)
            outView.typeface = GlobalFunctionsLite.getNumberTypeface()
            inView.typeface = GlobalFunctionsLite.getNumberTypeface()
            outView.setBackgroundResource(R.drawable.bg_virtual_pk_power)
            inView.setBackgroundResource(R.drawable.bg_virtual_pk_power)
            outView.gravity = Gravity.CENTER_VERTICAL
            inView.gravity = Gravity.CENTER_VERTICAL
            outView.setPadding(hPadding, 0, vPaddingLeft, 0)
            inView.setPadding(hPadding, 0, vPaddingLeft, 0)
            outView.setTextColor(resources.getColor(color.virtual_pk_power))
            inView.setTextColor(resources.getColor(color.virtual_pk_power))
            outView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            inView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }

        levelText = findViewById<RollingTextView>(R.id.virtual_pk_level).apply {
            setTypeface(GlobalFunctionsLite.getNumberTypeface())
            animationDuration = 1000
            // Registers the characters the level text uses; the strategy fixes the scroll
            // direction of l, v and . to up.
            addCharOrder("0123456789lv.")
            addCharStrategy(KeepCharDirectionStrategy(Direction.SCROLL_UP, listOf('l', 'v', '.')))
            animationInterpolator = AccelerateDecelerateInterpolator()
        }
        arrowImage = findViewById(R.id.virtual_pk_arrow)

        sendButton = findViewById<LinearLayout>(R.id.virtual_pk_send).apply {
            setOnClickListener(this@VirtualPKView)
        }
        guideText = findViewById(R.id.virtual_pk_guide)
        prepareText = findViewById(R.id.virtual_pk_prepare)

        noticeImage = findViewById(R.id.virtual_pk_notice_icon)
        noticeText = findViewById(R.id.virtual_pk_notice_text)

        protectText = findViewById(R.id.virtual_pk_protect)
        conValueText = findViewById(R.id.virtual_pk_con_value)
        conValueText.typeface = GlobalFunctionsLite.getNumberTypeface()

        // Cleared before filling so the list holds exactly the three slots in slot order.
        giftItems.clear()
        giftView1 = findViewById<PKGiftItemView>(R.id.virtual_pk_gift1).also {
            giftItems.add(it)
        }
        giftView2 = findViewById<PKGiftItemView>(R.id.virtual_pk_gift2).also {
            giftItems.add(it)
        }
        giftView3 = findViewById<PKGiftItemView>(R.id.virtual_pk_gift3).also {
            giftItems.add(it)
        }

        subscribeLink = findViewById<TextView>(R.id.virtual_pk_subscribe).apply {
            setOnClickListener(this@VirtualPKView)
        }

        // Mode one starts selected, matching the default payType of 1.
        modeOneTab = findViewById<TextView>(R.id.virtual_pk_mode_one).apply {
            isSelected = true
            setOnClickListener(this@VirtualPKView)
            visibility = if (isCompactMode()) VISIBLE else GONE
        }
        modeTwoTab = findViewById<TextView>(R.id.virtual_pk_mode_two).apply {
            setOnClickListener(this@VirtualPKView)
            visibility = if (isCompactMode()) VISIBLE else GONE
        }

        // Runs last, once every view is bound.
        giftSendManager.updateAccount()
    }

    // -----------------------------------------------------------------------------------
    /**
     * 销毁
     */
    override fun onDetachedFromWindow() {
        // Stops playback and clears imageReady so a re-attached view can replay, then releases the
        // send manager and cancels the pending request, the text animator and any scheduled hide.
        super.onDetachedFromWindow()
        virtualImage.stopVirtual()
        imageReady.set(false)
        giftSendManager.release()
        httpTask?.cancel()
        transformAnimator?.cancel()
        removeCallbacks(hideRunnable)
    }
}
