/*
 * Plays the big gift effects of a live room. It inflates the layout, wires the gift views into a
 * BigGiftWrapper, and feeds that wrapper the chat gifts and full-screen effects that arrive
 * through addEffect. Each collaborator, such as the gift container, render area holder, seat rect
 * provider or play listener, is found lazily by walking up the parent fragments and falling back
 * to the activity. Ogre, virtual and 3D effects travel through a shared flow to a child
 * OgreFragment, which is created on the first event. Collectors started in onViewCreated follow
 * the gift/PAG state, the room render area and the screen-land state, while the wrapper's listener
 * answers the render engine's questions about scene, seat rects and faces.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.engine.logfile.LogManager
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.gift.RenderGiftInfo
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.GiftAndPagPlayStateListener
import com.bralefen.detail.watch.live.biz.LiveBizViewModel
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.ogre.OgreContainer
import com.bralefen.detail.watch.live.biz.ogre.OgreEvent
import com.bralefen.detail.watch.live.biz.ogre.OgreFragment
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.detail.watch.live.core.PKEffectController
import com.bralefen.detail.watch.live.core.SeatRectProvider
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.gift.anim.AnimCaptureCallback
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.gift.view.GiftBroadcastListener
import com.bralefen.gift.view.GiftBroadcastView
import com.bralefen.gift.view.LeftGiftAnimView
import com.bralefen.immerse.applyMarginWindowInsets
import com.bralefen.kotlin.extension.updateMargins
import com.bralefen.kotlin.extension.updateWidth
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.IGiftInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.GiftRenderPlayList
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.getFaceInfo
import com.bralefen.video_render.widget.setFaceFind
import com.bralefen.virtualpreload.VirtualGlobal
import com.bribenor.FaceUBaseSurface
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 大礼物显示页
 */
@StabilityInferred(parameters = 0)
class BigGiftFragment : BaseFragment(), OgreContainer {
    /**
     * Created in onViewCreated, so every method that forwards to it does nothing before then. It
     * is destroyed in onDestroy.
     */
    private var wrapper: BigGiftWrapper? = null
    /**
     * Its top margin is set by setBaseLineMargin.
     */
    private var baseLineView: View? = null
    /**
     * Main render view. Its size is the full area for getSeatRectInfo, and renderSurface reads it
     * with !!, so that getter throws before onViewCreated.
     */
    private var videoView: RenderTextureView? = null
    private var subVideoView: RenderTextureView? = null
    private var leftGiftAnimView: LeftGiftAnimView? = null

    /**
     * Read only by useLeftBigAnim, which returns its negation.
     */
    private var hasLeftAnim = false
    /**
     * The last screen-land state seen by initVideoFlow, kept so that a change can be detected.
     */
    private var videoVisible = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.e6, container, false)
    }

    /**
     * Disables the vote surface before destroying the wrapper. This happens at fragment destroy,
     * not view destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        wrapper?.disableVoteSurface()
        wrapper?.destroy()
    }

    /**
     * Order matters here: views are looked up, then the wrapper is built and given its listeners,
     * then the play listener hears onGiftViewReady, and last the three collectors start on the
     * view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseLineView = view.findViewById(R.id.Ci)
        val bigGiftView = view.findViewById<BigGiftView>(R.id.C3)
        val renderView: RenderTextureView? = view.findViewById(R.id.zj)
        videoView = renderView
        renderView?.setRenderEnabled(true)

        subVideoView = view.findViewById(R.id.aF)
        leftGiftAnimView = view.findViewById<LeftGiftAnimView>(R.id.z3)
        val imageView = view.findViewById<ImageView>(R.id.ti)
        // The same icon ImageView is shared by the left animation view and the broadcast view.
        leftGiftAnimView?.setGiftIconView(imageView)
        initVideoFlow()
        val broadcastView = view.findViewById<GiftBroadcastView>(R.id.Ai).also {
            it.applyMarginWindowInsets()
            it.bindGiftIconView(imageView)
            it.addGiftBroadcastListener(broadcastListener)
        }
        leftGiftAnimView?.setGiftBroadcastListener(broadcastListener)
        val pagLayer = view.findViewById<RelativeLayout>(R.id.XH)
        // The size lambda reads the root view each time it is called, so it reflects the current
        // layout rather than the size at creation.
        val pagManager = PAGGiftManager(pagLayer,
            { createSize(view) },
            { alwaysFalse() })
        // The first read of giftContainer and playListener here triggers their parent walk, and
        // the result is cached from then on.
        wrapper = BigGiftWrapper(
            bigGiftView, broadcastView,
            giftContainer, leftGiftAnimView, playListener
        )
        // isFaceUEnabled defaults to true when no LiveFeedContainer or feed is found.
        wrapper?.setAnchorSupportsFaceU(isFaceUEnabled)
        wrapper?.setBroadcastListener(broadcastListener)
        wrapper?.setWrapperListener(object : BigGiftWrapper.BigGiftWrapperListener {
            override fun useLeftBigAnim(): Boolean {
                return !hasLeftAnim
            }

            // Public room takes precedence. Otherwise a null or empty PK id gives "live", for
            // example a pkId of "" outside a public room, and any other id gives "pk".
            override fun getGiftScene(): String? =
                if (giftContainer?.isPublicRoom() == true) "publicroom" else
                    if (TextUtils.isEmpty(giftContainer?.getPkId())) "live" else "pk"

            override fun onShowGiftStart(chatGift: ChatGift?) {
                pagManager.showPagEffect(chatGift)
            }

            // Throws if the layout had no render view, because renderView is captured from the
            // lookup above.
            override fun getTargetScreen(): TargetScreenSurface = renderView!!.getTargetSurface()

            // Uses the nearest ancestor fragment implementing PKEffectController, then the
            // activity, and answers false when neither exists.
            override fun isHideAllPkEffect(): Boolean {
                    var parent = parentFragment
                    while (parent != null) {
                        if (parent is PKEffectController) break
                        parent = parent.parentFragment
                    }
                    return ((parent as? PKEffectController)
                        ?: (activity as? PKEffectController))?.isHideAllPkEffect() ?: false
            }

            override fun isSupportFaceU(): Boolean = true

            override fun isDestroyed(): Boolean = false

            override fun stopCurrentGift() {

            }

            override fun onShowGiftSuccess(giftInfo: IGiftInfo?) {

            }

            // Builds the seat rect for uid inside the render view's size, falling back to the
            // screen size when the view is null. If no rect is found, the whole area is used, for
            // example Rect(0, 0, 1080, 1920) for a 1080x1920 view, and notFindUserRect is set.
            override fun getSeatRectInfo(uid: String?): GiftRenderPlayList.SeatRectInfo {
                val seatRectInfo = GiftRenderPlayList.SeatRectInfo()
                seatRectInfo.userId = uid
                val width: Int = videoView?.width ?: DisplayUtils.getScreenWidth()
                val height: Int = videoView?.height ?: DisplayUtils.getScreenHeight()
                // In a public room the gift bounds from dyGiftHolder win over the seat provider,
                // and an empty rect is dropped. Outside a public room the provider's rect is used
                // unfiltered.
                val bounds: Rect? = if (isProom) {
                    // an empty seat rect counts as not found
                    val seatRect = (dyGiftHolder?.getGiftBounds(uid) ?: seatRectProvider?.getSeatRect(uid))
                        ?.takeIf { !it.isEmpty }
                    // Set only in the public-room branch. It is true when there is no
                    // dyGiftHolder, otherwise it is whatever hasGift reports for uid.
                    seatRectInfo.userRectValid = dyGiftHolder?.let {
                        it.hasGift(uid)
                    } ?: true
                    translateRect(seatRect)
                } else {
                    translateRect(seatRectProvider?.getSeatRect(uid))
                }

                if (bounds == null) {
                    seatRectInfo.notFindUserRect = true
                    Rect(0, 0, width, height)
                } else {
                    bounds
                }.also {
                    // The chosen rect is stored together with the area width and height, whether
                    // it was found or is the fallback.
                    seatRectInfo.setRect(it, width, height)
                }
                return seatRectInfo
            }

            override fun doVirtualPK(
                giftInfo: RenderGiftInfo?,
                animCallback: EffectAnimCallback?,
                caputreListener: AnimCaptureCallback?
            ) {
                // When VirtualGlobal reports a max version above 1, the effect is logged and
                // reported as failed and nothing is emitted.
                if (VirtualGlobal.getMaxVersion() > 1) {
                    LogManager.getInstance()
                        .writeLog("virtual_BigGiftFragment",
                            "doVirtualPK: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion")
                    animCallback?.onEffectFailed()
                    return
                }
                if (giftInfo != null) {
                    // Runs on the fragment's lifecycleScope because emitting to the shared flow
                    // suspends until the collector takes the event.
                    lifecycleScope.launch {
                        giftInfo.chatGift?.mGiftBean?.relativeInfo?.virtualFight?.invadeWindow?.also {
                            // TextUtils.equals treats two nulls as equal, so a null receiver with
                            // a null author uid also gets status 1.
                            if (TextUtils.equals(it.receiver, author?.uid)) {
                                it.invadeStatus = 1
                            } else {
                                it.invadeStatus = 2
                            }
                        }
                        ogreEventFlow.emit(
                            OgreEvent.ShowVirtualPk(
                                giftInfo
                            )
                        )
                    }
                }
            }

            override fun doVirtualGift(
                giftInfo: RenderGiftInfo?,
                animCallback: EffectAnimCallback?,
                caputreListener: AnimCaptureCallback?
            ) {
                // Same version gate as doVirtualPK: above 1, the effect fails without emitting.
                if (VirtualGlobal.getMaxVersion() > 1) {
                    LogManager.getInstance()
                        .writeLog("virtual_BigGiftFragment",
                            "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion")
                    animCallback?.onEffectFailed()
                    return
                }
                if (giftInfo != null) {
                    lifecycleScope.launch {
                        ogreEventFlow.emit(
                            OgreEvent.ShowVirtualEffect(
                                giftInfo
                            )
                        )
                    }
                }
            }

            override fun do3DGift(
                giftInfo: RenderGiftInfo?,
                animCallback: EffectAnimCallback?,
                caputreListener: AnimCaptureCallback?
            ) {
                // A null giftInfo is ignored, and the Job returned by show3DGift is discarded.
                giftInfo?.also {
                    show3DGift(it)
                }
            }

            override fun doFaceUGift(
                giftModel: GiftEffectModel?,
                animCallback: EffectAnimCallback?,
                caputreListener: AnimCaptureCallback?,
                maxMillis: Int
            ) {

            }

            override fun setFaceFind(uid: String?, faceFind: Boolean) {
                // Does nothing when the engine has no live widget for uid.
                VideoRenderEngine.getLiveWidget(uid)?.setFaceFind(
                    faceFind
                )
            }

            override fun getGiftFaceInfo(
                uid: String?,
                faceUFaceInfos: Array<out FaceUBaseSurface.FaceUFaceInfo>,
                getEmptyFace: Boolean,
                timestamp: Long
            ): Int {
                // Returns -1 when the engine has no live widget for uid.
                return VideoRenderEngine.getLiveWidget(uid)?.getFaceInfo(
                    faceUFaceInfos,
                    getEmptyFace,
                    timestamp
                ) ?: -1
            }
        })
        // leftAnimListener is resolved here on first access.
        wrapper?.setLeftAnimVisibilityListener(leftAnimListener)
        playListener?.onGiftViewReady()
        startOgreEventCollector()
        startPagCollector()
        startRenderAreaCollector()
    }

    /**
     * The container hears about the gift before the wrapper queues it.
     */
    private fun addChatGift(chatGift: ChatGift) {
        val giftId = chatGift.mGiftBean?.giftid.also {
            StringBuilder().apply {
                append("addChatGift giftId:")
                append(it)
            }
        }
        giftContainer?.onChatGiftAdded(chatGift)
        wrapper?.addChatGift(chatGift)
    }

    /**
     * A null gift is ignored. Otherwise the gift joins the wrapper's full-screen queue.
     */
    private fun addFullScreenGift(chatGift: ChatGift?) {
        if (chatGift == null) return
        (chatGift.fullScreenType).also {
            StringBuilder().apply {
                append("addFullScreenGift  :")
                append(it)
            }
        }

        wrapper?.enqueueFullScreenGift(chatGift)
    }

    private fun handleOgreEffect(effect: BigGiftEffectBase.OgreEffect) {
        // Launched on the fragment's lifecycleScope, so a pending emit is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            "handleOgreEffect,effect:$effect"
            ogreEventFlow.emit(effect.ogreEffect)
        }
    }

    /**
     * Collects on the view lifecycle scope, so collection stops with the view. Because the shared
     * flow has no replay, events emitted while no collector runs are lost.
     */
    private fun startOgreEventCollector() = viewLifecycleOwner.lifecycleScope.launch {
        var ogreFragment: OgreFragment? = null
        ogreEventFlow.collect {
            "handleOgreEvent,event:$it"
            if (ogreFragment == null) {
                // The child fragment is created on the first event and committed immediately, so
                // it is attached before dispatch. The reference is local, so each run of this
                // collector starts without one.
                ogreFragment = OgreFragment.create().also {
                    childFragmentManager.beginTransaction().add(it, "OgreFragment").commitNowAllowingStateLoss()
                }
            }
            ogreFragment?.also { fragment ->
                fragment.lifecycle.withResumed {
                    fragment.dispatchEvent(it)
                }
            }
        }
    }

    /**
     * repeatOnLifecycle restarts collection on each resume. Because a StateFlow re-delivers its
     * current value, the current state is applied again on every resume.
     */
    private fun startPagCollector() = viewLifecycleOwner.lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            giftPagState.collect {
                when (it) {
                    LiveBizViewModel.GiftPagState.PAUSE_GIFT -> pauseGift()
                    LiveBizViewModel.GiftPagState.RUNNING_GIFT -> resumeRunningGift()
                    LiveBizViewModel.GiftPagState.RUNNING_PAG -> {}
                    // IDLE tells the play listener the view is ready again, while RUNNING_PAG
                    // changes nothing.
                    LiveBizViewModel.GiftPagState.IDLE -> playListener?.onGiftViewReady()
                }
            }
        }
    }

    // shifts the rect into the room render area, keeping its width
    private fun translateRect(rect: Rect?): Rect? {
        // A null rect stays null, and getSeatRectInfo then falls back to the full area.
        if (rect == null) return null
        val state = renderAreaHolder?.renderAreaState?.value
        // Only a RoomRenderArea with an adjustedRect shifts the rect. Otherwise the same instance
        // is returned unchanged.
        val areaRect = if (state is RoomRenderArea) {
            state.adjustedRect
        } else {
            null
        }
        return areaRect?.let { offset ->
            Rect(rect).also {
                val width = it.width()
                it.left -= offset.left
                it.right = it.left + width
            }
        } ?: rect
    }

    /**
     * The root view takes the area's width and left margin, and the wrapper gets width and height.
     * For example, rect (100, 0, 900, 1600) gives width 800, margin 100 and widget size 800x1600.
     */
    private fun applyRenderRect(rect: Rect) {
        view?.updateWidth(rect.width())
        view?.updateMargins(rect.left)
        wrapper?.setGiftWidgetHeight(rect.width(), rect.height())
    }

    /**
     * Only a RoomRenderArea with a non-null adjustedRect is applied, so other states keep the last
     * layout. Nothing is collected when there is no renderAreaHolder.
     */
    private fun startRenderAreaCollector() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            renderAreaHolder?.renderAreaState?.collect {
                ((it as? RoomRenderArea)?.adjustedRect)?.also {
                    applyRenderRect(it)
                }
            }
        }
    }

    fun addEffect(effect: BigGiftEffectBase?) {
        StringBuilder().append("addEffect:").append(effect)
        logMessage("BigGiftFragment", "addEffect:effect:$effect")
        // Word red packets and full-screen animations share the full-screen queue, chat gifts take
        // the chat path, Ogre effects go to the shared flow, and null is ignored.
        when (effect) {
            is BigGiftEffectBase.ChatGiftEffect -> {
                addChatGift(effect.chatBean)
            }

            is BigGiftEffectBase.WordRedPackedEffect -> {
                addFullScreenGift(effect.chatBean)
            }

            is BigGiftEffectBase.OgreEffect -> {
                handleOgreEffect(effect)
            }

            is BigGiftEffectBase.FullScreenAnimEffect -> {
                addFullScreenGift(effect.chatBean)
            }

            null -> {
            }
        }
    }

    /**
     * Throws if read before onViewCreated has set videoView.
     */
    override val renderSurface: TargetScreenSurface
        get() = videoView!!.getTargetSurface()

    /**
     * Either view may be null if this is called before onViewCreated.
     */
    fun bindRenderViews() {
        giftContainer?.setVideoRenderView(videoView)
        giftContainer?.setSubVideoRenderView(subVideoView)
    }

    /**
     * Called by initVideoFlow when the screen-land state changes in portrait.
     */
    fun resetVideoState() {
        wrapper?.resetQueues()
    }

    /**
     * Called by the PAG collector on RUNNING_GIFT.
     */
    fun resumeRunningGift() {
        wrapper?.resumePending()
    }

    fun pauseGift() {
        wrapper?.requestNextGift()
    }

    /**
     * This and the two callbacks below forward the OgreContainer results to the wrapper, and do
     * nothing before it exists.
     */
    override fun onEffectFailed() {
        wrapper?.onEffectFailed()
    }

    override fun onEffectEnd() {
        wrapper?.onEffectEnd()
    }

    override fun onAnimCancel() {
        wrapper?.onAnimCancel()
    }

    /**
     * Does nothing before onViewCreated. The margin changes only for MarginLayoutParams, but a
     * layout is requested either way.
     */
    fun setBaseLineMargin(topMargin: Int) {
        baseLineView?.also {
            "onBaseLineChanged() called with: topMargin = $topMargin"
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.also { margin ->
                margin.topMargin = topMargin
            }
            it.requestLayout()
        }
    }

    fun setSmallScreen(isSmallScreenNew: Boolean) {
        // Pivot at 0,0 makes the view shrink toward its top-left corner. Small screen uses 0.78
        // with a -29.5dp top margin, and normal uses 1 with -39dp.
        val scale = if (isSmallScreenNew) 0.78f else 1f
        leftGiftAnimView?.apply {
            scaleX = scale
            scaleY = scale
            pivotX = 0f
            pivotY = 0f
        }
        val newMargin = if (isSmallScreenNew) -29.5f else -39f

        leftGiftAnimView?.also {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
                params.topMargin = DisplayUtils.dp2px(newMargin)
                // Assigning the params back makes the view lay out again with the new margin.
                it.layoutParams = params
            }
        }
    }

    /**
     * Returns the Job so callers can wait for or cancel the emit. The emit suspends until the Ogre
     * collector takes the event.
     */
    fun show3DGift(renderGiftInfo: RenderGiftInfo): Job {
        return lifecycleScope.launch {
            ogreEventFlow.emit(
                OgreEvent.Show3DGiftEffect(
                    renderGiftInfo
                )
            )
        }
    }

    private val leftAnimListener by lazy { findLeftAnimListener(this) }
    /**
     * Built eagerly because onViewCreated hands it to the broadcast view, the left animation view
     * and the wrapper.
     */
    private val broadcastListener: GiftBroadcastListener =
        object : GiftBroadcastListener {
            override fun fillLocation(loc: IntArray) {
                // Leaves loc untouched when the view is gone.
                view?.getLocationOnScreen(loc)
            }

            override fun findRectByUid(uid: String?): Rect? {
                // Returns a seat rect only when seat gifts are enabled. Unlike getSeatRectInfo, it
                // is not shifted into the render area.
                return if (giftContainer?.isSeatGiftEnabled() == true) {
                    seatRectProvider?.getSeatRect(uid)
                } else null
            }
        }

    companion object {
        fun newInstance(): BigGiftFragment {
            return BigGiftFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }

        /**
         * Gives 0x0 before the root view has been laid out.
         */
        private fun createSize(view: View) =
            Size(view.width, view.height)

        private fun alwaysFalse() = false

        /**
         * Returns the nearest ancestor fragment implementing the interface, then the activity, and
         * otherwise null. The other find methods below follow the same walk.
         */
        private fun findGiftContainer(fragment: BigGiftFragment): BigGiftContainer? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is BigGiftContainer) {
                    break
                }
                view = view.parentFragment
            }
            return (view as? BigGiftContainer) ?: (fragment.activity as? BigGiftContainer)
        }

        private fun findRenderAreaHolder(fragment: BigGiftFragment): RenderAreaHolder? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is GetRenderAreaHolder) {
                    break
                }
                view = view.parentFragment
            }

            return ((view as? GetRenderAreaHolder) ?: (fragment.activity as?
                    GetRenderAreaHolder))?.getRenderAreaHolder()
        }

        /**
         * Falls back to a constant RUNNING_GIFT flow, so giftPagState is never null and each
         * resume calls resumeRunningGift.
         */
        private fun findGiftPagStateFlow(fragment: BigGiftFragment): StateFlow<LiveBizViewModel.GiftPagState> {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is GiftAndPagPlayStateListener) {
                    break
                }
                view = view.parentFragment
            }
            return ((view as? GiftAndPagPlayStateListener)
                ?: (fragment.activity as? GiftAndPagPlayStateListener))?.getGiftPagState()
                ?: MutableStateFlow(LiveBizViewModel.GiftPagState.RUNNING_GIFT).asStateFlow()
        }

        private fun findLiveFeedContainer(fragment: BigGiftFragment): LiveFeedContainer? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is LiveFeedContainer) {
                    break
                }
                view = view.parentFragment
            }
            return (view as? LiveFeedContainer) ?: (fragment.activity as? LiveFeedContainer)
        }

        /**
         * Depends on the liveFeedContainer lazy, and findAuthor in turn depends on this one.
         */
        private fun findLiveFeed(fragment: BigGiftFragment): LiveFeed? {
            return fragment.liveFeedContainer?.getLiveFeed()
        }

        private fun findAuthor(fragment: BigGiftFragment): AuchorBean? {
            return fragment.liveFeed?.author
        }

        /**
         * False when no gift container is found.
         */
        private fun findIsProom(fragment: BigGiftFragment): Boolean {
            return fragment.giftContainer?.isPublicRoom() ?: false
        }

        private fun findDyGiftHolder(fragment: BigGiftFragment): DyGiftHolder? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is DyGiftHolder) {
                    break
                }
                view = view.parentFragment
            }

            return ((view as? DyGiftHolder)
                ?: (fragment.activity as? DyGiftHolder))
        }

        private fun findSeatRectProvider(fragment: BigGiftFragment): SeatRectProvider? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is SeatRectProvider) {
                    break
                }
                view = view.parentFragment
            }

            return ((view as? SeatRectProvider)
                ?: (fragment.activity as? SeatRectProvider))
        }

        /**
         * Defaults to true when no LiveFeedContainer or feed is found.
         */
        private fun findIsFaceU(fragment: BigGiftFragment): Boolean {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is LiveFeedContainer) break
                view = view.parentFragment
            }

            return (view as? LiveFeedContainer
                ?: fragment.activity as? LiveFeedContainer)?.getLiveFeed()?.isFaceU() ?: true
        }

        private fun findLeftAnimListener(fragment: BigGiftFragment): BigGiftLeftAnimVisibilityListener? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is BigGiftLeftAnimVisibilityListener) break
                view = view.parentFragment
            }

            return ((view as? BigGiftLeftAnimVisibilityListener)
                ?: (fragment.activity as? BigGiftLeftAnimVisibilityListener))
        }

        private fun findPlayListener(fragment: BigGiftFragment): BigGiftPlayListener? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is BigGiftPlayListener) break
                view = view.parentFragment
            }

            return ((view as? BigGiftPlayListener)
                ?: (fragment.activity as? BigGiftPlayListener))
        }

        private fun findScreenLandListener(fragment: BigGiftFragment): ScreenLandLisenter? {
            var view = fragment.parentFragment
            while (view != null) {
                if (view is ScreenLandLisenter) break
                view = view.parentFragment
            }

            return ((view as? ScreenLandLisenter)
                ?: (fragment.activity as? ScreenLandLisenter))
        }
    }

    /**
     * Lazy lookups cache their first result. Reading them before the fragment is attached finds no
     * parent or activity, and that null is kept for good.
     */
    val giftContainer: BigGiftContainer? by lazy { findGiftContainer(this) }
    private val renderAreaHolder: RenderAreaHolder? by lazy { findRenderAreaHolder(this) }
    val giftPagState: StateFlow<LiveBizViewModel.GiftPagState> by lazy {
        findGiftPagStateFlow(
            this
        )
    }
    private val liveFeedContainer: LiveFeedContainer? by lazy { findLiveFeedContainer(this) }
    private val liveFeed: LiveFeed? by lazy { findLiveFeed(this) }
    private val author: AuchorBean? by lazy { findAuthor(this) }
    /**
     * Fixed at its first read, so a later room-type change is not seen.
     */
    private val isProom: Boolean by lazy { findIsProom(this) }

    private val isFaceUEnabled: Boolean by lazy { findIsFaceU(this) }
    private val dyGiftHolder: DyGiftHolder? by lazy { findDyGiftHolder(this) }
    private val seatRectProvider: SeatRectProvider? by lazy { findSeatRectProvider(this) }
    private val playListener: BigGiftPlayListener? by lazy { findPlayListener(this) }
    /**
     * No replay and no buffer, so emit suspends until the collector receives the event, and an
     * event emitted with no collector is dropped.
     */
    private val ogreEventFlow = MutableSharedFlow<OgreEvent>()
    private val screenLandListener by lazy { findScreenLandListener(this) }

    /**
     * Only runs when a screen-land listener exists. The queues reset on a change seen in portrait,
     * while videoVisible is updated on every value. Starting from false, the first true in
     * portrait resets the queues, but in landscape it is only recorded.
     */
    private fun initVideoFlow() {
        screenLandListener?.also { itScreenLandLisenter ->
            repeatOnResumed(Lifecycle.State.RESUMED) {
                itScreenLandLisenter.getScreenLandState().collect {
                    if (videoVisible != it && !DisplayUtils.isLandscape()) {
                        resetVideoState()
                    }
                    videoVisible = it
                }
            }
        }
    }
}
