/*
 * Turns the container size, orientation, room mode and position events into pixel positions for
 * the chat area and for the enter, gift, world-chat and fly channels. LiveWatchPositionManager
 * owns the mutable inputs: events go through LiveRoomViewHandler, and the handler's flows feed the
 * top-level build functions. Manual tops and visibility setters feed the chat baseline and the
 * size of the gradual area. Most build functions use a ratio of the root height taken from an
 * event when one is present, and fall back to fixed ratios otherwise. Results are shared as
 * StateFlows in the given scope.
 */
package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.text.TextUtils
import android.util.Size
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.env.AppEnvLite
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.immerse.getTopInset
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 处理直播间UI位置逻辑的 Manager ，不关心具体业务
 */
class LiveWatchPositionManager(
    app: Context,
    scope: CoroutineScope,
    // 播放器容器的尺寸
    rootSizeState: StateFlow<Size>,
    // 是否是横屏视频
    private val isLandVideoState: StateFlow<Boolean>,
    dyContentState: StateFlow<Int>,
    isProomStateFlow: StateFlow<Boolean>,
    // 礼物列表是否显示
    giftShowStateFlow: StateFlow<Boolean>,
    // DY容器的位置
    proomDyViewRectFlow: StateFlow<DyRootRectInWindow?>,
    manualChatAreaMarginTopFlow: Flow<Double> ?,
    liveRoomViewsEventFlow: Flow<LiveRoomViewsEvent> ?,
) {

    // 聊天区域的位置计算相关
    private val expanded = MutableStateFlow(true)
    /**
     * Paired by position with buildGradualSizeFlow's parameters: when true, chatVisible subtracts
     * the outlay hot-word height, panelVisible subtracts the introduce height and extraVisible
     * subtracts the prize height.
     */
    private val chatVisible = MutableStateFlow(false)
    private val panelVisible = MutableStateFlow(false)
    private val extraVisible = MutableStateFlow(false)

    // 直播间Channel的位置计算相关
    private val roomViewHandler = LiveRoomViewHandler()

    // 手动设置的聊天区域的顶部
    private val manualChatTop: MutableStateFlow<Double> = MutableStateFlow(0.0)

    // 聊天区域的位置
    val chatTop: Flow<Int> = buildBaseLineMarginFlow(
        app, rootSizeState, isLandVideoState,
        dyContentState, isProomStateFlow, proomDyViewRectFlow,
        manualChatTop, roomViewHandler.danmuTop, scope
    )

    /**
     * Gives the size of the gradual chat area, not of the player. Its width follows expanded, and
     * its height is what remains below chatTop. Readers see Size(0, 0) until the first collection
     * starts sharing.
     */
    val rootSize = buildGradualSizeFlow(
        app, rootSizeState, chatTop, expanded, chatVisible, panelVisible, extraVisible
    ).stateIn(scope,
        SharingStarted.Lazily, Size(0, 0)
    )

    //==== 直播间Channel位置计算
    val proomTop: Flow<Int> = buildEnterBaseLineMarginFlow(
        app, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.enterTop, scope
    )
    val enterSmall: StateFlow<Boolean> = roomViewHandler.enterSmall

    val giftTop: StateFlow<Int> = buildLeftGiftBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState,
        isProomStateFlow, giftShowStateFlow, roomViewHandler.giftTop
    )
    val giftSmall: StateFlow<Boolean> = roomViewHandler.giftSmall

    val worldChatTop = buildWorldChatBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.worldChatTop
    )
    /**
     * Passed through unchanged, so it is already in pixels, converted by the handler, and starts
     * at 50dp.
     */
    val worldChatFadeLength: StateFlow<Int> = roomViewHandler.worldChatFadeLength

    val flyTop = buildFlyBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.flyTop
    )

    /**
     * Holds the scene of the last event that was applied, or an empty string when that scene is
     * null. Dropped live_dance events leave it unchanged.
     */
    private val scene: MutableStateFlow<String> = MutableStateFlow("")
    val sceneFlow: StateFlow<String> = scene.asStateFlow()

    /**
     * Both collectors live as long as scope. They call the same public methods as direct callers,
     * so upstream values and direct calls write to the same state.
     */
    init {
        // 手动设置的聊天区域的顶部
        manualChatAreaMarginTopFlow?.let {
            scope.launch {
                manualChatAreaMarginTopFlow.collect {
                    setManualChatTop(it)
                }
            }
        }

        // 直播间Channel的位置信息
        liveRoomViewsEventFlow?.let {
            scope.launch {
                liveRoomViewsEventFlow.collect {
                    onRoomViewsEvent(it)
                }
            }
        }
    }

    /**
     * 手动设置的聊天区域的顶部
     */
    fun setManualChatTop(top: Double) {
        // buildBaseLineMarginFlow reads this as a fraction of root height. It applies only when
        // the value is positive and no danmu ratio of zero or more has been set.
        manualChatTop.value = top
    }

    /**
     * 处理直播间Channel的位置事件，横屏视频时忽略live_dance场景
     */
    fun onRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
        // The landscape flag is checked when the event arrives, so a dropped live_dance event is
        // not replayed after a later switch to portrait.
        val dance =
            TextUtils.equals(liveRoomViewsEvent.scene, "live_dance")
        if (isLandVideoState.value && dance) {
            return
        }
        roomViewHandler.handleEvent(liveRoomViewsEvent)
        scene.value = liveRoomViewsEvent.scene ?: ""
    }

    fun setExpanded(expand: Boolean) {
        expanded.value = expand
    }

    fun setPanelVisible(show: Boolean) {
        panelVisible.value = show
    }

    fun setExtraVisible(show: Boolean) {
        extraVisible.value = show
    }

    fun setChatVisible(show: Boolean) {
        chatVisible.value = show
    }

}

/**
 * Read once when this file's top-level properties are initialized, then reused by every
 * maxBaseLineTop call.
 */
private val topOffset: Int = DisplayUtils.getDimension(com.bralefen.R.dimen.gradual_margin).toInt()
private val navBarHeight = DisplayUtils.getNavigationBarHeight(AppEnvLite.getContext())

/**
 * Picks the chat baseline in this priority: a danmu ratio of zero or more, then a positive manual
 * ratio, then the DY rect in a proom room, then a positive DY content height, then the initial
 * margin. Example: a root height of 2000 with a danmu ratio of 0.5 gives 1000 plus the top inset.
 */
fun buildBaseLineMarginFlow(
    app: Context,
    rootSizeState: StateFlow<Size>,
    isLandVideoState: StateFlow<Boolean>,
    dyContentHeightState: StateFlow<Int>,
    isProomStateFlow: StateFlow<Boolean>,
    proomDyViewRectFlow: StateFlow<DyRootRectInWindow?>,
    manualChatAreaMarginTopPercent: StateFlow<Double>,
    danmuBaseLineState: StateFlow<Double>,
    scope: CoroutineScope
): StateFlow<Int> {
    // Uses 0.62 of the height in portrait (width less than height) and 0.45 otherwise. For
    // example, 1920x1080 gives 486. It starts eagerly, so the value is ready before combine first
    // runs.
    val initMarginTopFlow = rootSizeState.map { rootSize ->
        (rootSize.height * if (rootSize.width < rootSize.height) 0.62f else 0.45f).toInt()
    }.stateIn(scope, SharingStarted.Eagerly, 0)
    // 80dp in pixels, computed on first use and kept for later emissions.
    val detailBaseLineGapPx by lazy {
        DisplayUtils.dpToPx(
            app,
            80f
        )
    }
    return combine(
        initMarginTopFlow,
        isLandVideoState,
        dyContentHeightState,
        isProomStateFlow,
        proomDyViewRectFlow,
        manualChatAreaMarginTopPercent,
        rootSizeState,
        danmuBaseLineState
    ) { args ->
        val initMarginTop = args[0] as Int
        val isLandVideo = args[1] as Boolean
        val dyContentHeight = args[2] as Int
        val isProom = args[3] as Boolean
        val proomDyViewRect = args[4] as? DyRootRectInWindow
        val manualPercent = args[5] as Double
        val rootSize = args[6] as Size
        val danmuBaseLine = args[7] as Double
        "initMargin:$initMarginTop,isLand:$isLandVideo,dyContentHeight:$dyContentHeight,isProom:$isProom,proomDyViewRect:$proomDyViewRect,manualPercent:$manualPercent"
        val bottom = if (danmuBaseLine >= 0) {
            (rootSize.height * danmuBaseLine).toInt() + getTopInset()
        } else if (manualPercent > 0) {
            (rootSize.height * manualPercent).toInt() + getTopInset()
        } else if (isProom && proomDyViewRect != null) {
            // Starts 80dp above the DY danmu top and is capped at maxBaseLineTop. A positive
            // chat-area margin from the rect replaces both values.
            val maxTop = proomDyViewRect.getMinGradualLayoutHeight().maxBaseLineTop()
            var bottom = proomDyViewRect.getDanmuTop() - detailBaseLineGapPx
            if (bottom > maxTop) {
                bottom = maxTop
            }
            val chatAreaMarginTop = proomDyViewRect.getChatAreaMarginTop()
            if (chatAreaMarginTop > 0) {
                bottom = chatAreaMarginTop
            }
            "sync, bottom=$bottom, maxBaseLineTop:$maxTop"
            // Every branch except the last adds the top inset; initMarginTop is used as it is.
            bottom + getTopInset()
        } else if (dyContentHeight > 0) {
            dyContentHeight - detailBaseLineGapPx + getTopInset()
        } else {
            initMarginTop
        }
        bottom
    }.onEach {
        "baseLine marginTop final:$it"
    }.stateIn(
        scope, SharingStarted.Lazily, 0
    )
}

fun buildEnterBaseLineMarginFlow(
    app: Context,
    rootSizeState: StateFlow<Size>,
    isLandVideoState: StateFlow<Boolean>,
    isProomStateFlow: StateFlow<Boolean>,
    enterBaseLineState: StateFlow<Double>,
    scope: CoroutineScope
): StateFlow<Int> {
    val enterBaseLineGapPx by lazy {
        DisplayUtils.dpToPx(
            app,
            18f
        )
    }
    scope.launch {
        enterBaseLineState.collect {
            "enter topPercentxxx:$it"
        }
    }
    // Only the root height is read, and distinctUntilChanged stops width-only size changes from
    // recomputing the result.
    return combine(
        rootSizeState.map { rootSize -> rootSize.height }.distinctUntilChanged(),
        isProomStateFlow,
        enterBaseLineState
    ) { rootHeight, isProom, topPercent ->
        "enter rootHeight:$rootHeight,isProom:$isProom,topPercent:$topPercent"
        // Exactly 0.0 means no percent was given. Example: rootHeight 2000, not proom, gives 1300
        // before the gap is subtracted.
        if (topPercent == 0.0) {
            // With a height of 2000, a proom room gives 1040 instead of 1300 before the gap is
            // subtracted.
            val topPx = if (isProom) rootHeight * 0.52f else rootHeight * 0.65f
            topPx.toInt()
        } else {
            (rootHeight * topPercent).toInt()
        }
    }.map {
        "enter pre:$it,marginNE:$enterBaseLineGapPx,final:${it - enterBaseLineGapPx}"
        // The returned value subtracts the 18dp gap.
        it - enterBaseLineGapPx
    }.stateIn(
        scope, SharingStarted.Eagerly, 0
    )
}

/**
 * Height is root height minus the baseline, the bottom band and the margin, minus each extra that
 * is shown. Nothing clamps the height, so a large baseline can make it zero or negative. Example:
 * root 2000 and baseline 1240 leave 760 before the dimension values are subtracted.
 */
fun buildGradualSizeFlow(
    app: Context,
    rootSizeState: Flow<Size>,
    baseLineMarginState: Flow<Int>,
    expandState: Flow<Boolean>,
    outlayHotWordState: Flow<Boolean>,
    liveIntroduceState: Flow<Boolean>,
    livePrizeState: Flow<Boolean>
): Flow<Size> {
    val bottomHeight =
        app.resources.getDimensionPixelOffset(com.bralefen.R.dimen.gradual_bottom_height)
    val gradualMargin =
        app.resources.getDimensionPixelOffset(com.bralefen.R.dimen.gradual_margin)
    val expanded =
        app.resources.getDimensionPixelOffset(com.bralefen.R.dimen.gradual_expanded_width)
    // getDimensionPixelSize rounds and keeps any nonzero dimension at least 1px, while
    // getDimensionPixelOffset, used above, truncates.
    val unExpanded =
        app.resources.getDimensionPixelSize(com.bralefen.R.dimen.gradual_unexpanded_width)
    val outlayHeight = app.resources.getDimensionPixelSize(com.bralefen.R.dimen.outlay_hot_word_height)
    val introHeight = app.resources.getDimensionPixelSize(com.bralefen.R.dimen.live_introduce_height)
    val prizeHeight = app.resources.getDimensionPixelSize(com.bralefen.R.dimen.live_prize_height)

    return combine(
        rootSizeState,
        baseLineMarginState,
        expandState,
        outlayHotWordState,
        liveIntroduceState,
        livePrizeState
    ) { array ->
        val rootSize = array[0] as Size
        val baseLineMargin = array[1] as Int
        val isExpand = array[2] as Boolean
        val isShowOutlayHot = array[3] as Boolean
        val isShowLiveIntro = array[4] as Boolean
        val isShowLivePrize = array[5] as Boolean
        "buildGradualSizeFlow rootSize : $rootSize baseLineMargin : $baseLineMargin bottomHeight : $bottomHeight gradualMargin : $gradualMargin"
        var height = rootSize.height - baseLineMargin - bottomHeight - gradualMargin
        if (isShowOutlayHot) {
            height -= outlayHeight
        }
        if (isShowLiveIntro) {
            height -= introHeight
        }
        if (isShowLivePrize) {
            height -= prizeHeight
        }
        val width = if (isExpand) expanded else unExpanded
        Size(width, height)
    }.onEach {
        "gradualSize:$it"
    }
}

/**
 * Uses an event ratio when it is positive and the height is known. Otherwise it uses 0.45 in proom
 * rooms or 0.47 elsewhere; a height of 2000 outside proom gives 940. A zero height falls back to
 * 0.47 of the screen height.
 */
fun buildFlyBaseLineMarginTopState(
    app: Context,
    scope: CoroutineScope,
    rootSizeState: StateFlow<Size>,
    isLandVideoState: StateFlow<Boolean>,
    isProomStateFlow: StateFlow<Boolean>,
    roomViewEventState: StateFlow<Double>
): StateFlow<Int> {
    // 默认值0.47
    val defalutValue =
        (DisplayUtils.getScreenHeight() * 0.47f).toInt()
    return combine(
        rootSizeState,
        isProomStateFlow,
        roomViewEventState
    ) { rootSize, isProom, viewEventM ->
        val height = rootSize.height
        "fly height:$height,viewEventM:$viewEventM"
        // Unlike the danmu check, this test is strictly greater than zero, so a ratio of 0.0
        // selects the defaults.
        if (viewEventM > 0 && height > 0) {
            (height * (viewEventM)).toInt()
        } else {
            if (height > 0) {
                (height * if (isProom) 0.45f else 0.47f).toInt()
            } else {
                defalutValue
            }
        }
    }.stateIn(
        scope, SharingStarted.Lazily, defalutValue
    )
}

/**
 * Same selection as the fly baseline, using 0.57 in proom rooms and 0.54 elsewhere. When the gift
 * list is shown, the result is capped at minValue, which is 0.54 of the screen height minus 150dp.
 * Example: screen 2000 at density 3 gives a default of 1080 and a cap of 630. So a height of 2000
 * outside proom gives 1080, or 630 while gifts are shown.
 */
fun buildLeftGiftBaseLineMarginTopState(
    app: Context,
    scope: CoroutineScope,
    rootSizeState: StateFlow<Size>,
    isLandVideoState: StateFlow<Boolean>,
    isProomStateFlow: StateFlow<Boolean>,
    giftShowStateFlow: StateFlow<Boolean>,
    roomViewEventState: StateFlow<Double>
): StateFlow<Int> {
    val defalutValue =
        (DisplayUtils.getScreenHeight() * 0.54f).toInt()
    val minValue = defalutValue - DisplayUtils.dpToPx(150f)
    return combine(
        rootSizeState,
        isProomStateFlow,
        giftShowStateFlow,
        roomViewEventState
    ) { rootSize, isProom, isShowGift, viewEventM ->
        val height = rootSize.height
        "giftBaseLine:height:$height,viewEventM:$viewEventM"

        if (viewEventM > 0 && height > 0) {
            var gift = (height * (viewEventM)).toInt()
            if (isShowGift && gift > minValue) {
                gift = minValue
            }
            gift

        } else {
            if (height > 0) {
                var gift = (height * if (isProom) 0.57f else 0.54f).toInt()
                if (isShowGift && gift > minValue) {
                    gift = minValue
                }
                gift
            } else {
                // A zero height returns the default without the gift-list cap.
                defalutValue
            }
        }
    }.onEach {
        "final giftBaseLine: $it"
    }.stateIn(
        scope, SharingStarted.Lazily, defalutValue
    )
}

/**
 * Same selection as the fly baseline, with ratios of 0.45 in proom rooms and 0.7 elsewhere. A zero
 * height falls back to 0.7 of the screen height.
 */
fun buildWorldChatBaseLineMarginTopState(
    app: Context,
    scope: CoroutineScope,
    rootSizeState: StateFlow<Size>,
    isLandVideoState: StateFlow<Boolean>,
    isProomStateFlow: StateFlow<Boolean>,
    roomViewEventState: StateFlow<Double>
): StateFlow<Int> {
    val defalutValue =
        (DisplayUtils.getScreenHeight() * 0.7f).toInt()
    return combine(
        rootSizeState,
        isProomStateFlow,
        roomViewEventState
    ) { rootSize, isProom, viewEventM ->
        val height = rootSize.height
        "height:$height,viewEventM:$viewEventM"
        if (viewEventM > 0 && height > 0) {
            (height * (viewEventM)).toInt()
        } else {
            if (height > 0) {
                (height * if (isProom) 0.45f else 0.7f).toInt()
            } else {
                defalutValue
            }
        }
    }.stateIn(
        scope, SharingStarted.Lazily, defalutValue
    )
}

/**
 * The receiver is read as dp. A positive value adds topOffset plus that height in pixels, and zero
 * or less uses 260dp. The result is the display height minus the nav bar minus that offset.
 * Example: display 2400, nav 120, receiver 0 at density 3 gives 1500.
 */
private fun Int.maxBaseLineTop(): Int {
    val offset = if (this > 0) {
        topOffset + DisplayUtils.dpToPx(this.toFloat())
    } else {
        DisplayUtils.dpToPx(260f)
    }
    return DisplayUtils.getDisplayHeight() - navBarHeight - offset
}
