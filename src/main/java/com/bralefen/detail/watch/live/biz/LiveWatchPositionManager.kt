package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.text.TextUtils
import android.util.Size
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.event.LiveRoomViewsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 处理直播间UI位置逻辑的 Manager ，不关心具体业务
 */
internal class LiveWatchPositionManager(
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
    proomDyViewRectFlow: StateFlow<DyRootRectInWindow>,
    manualChatAreaMarginTopFlow: Flow<Double> ?,
    liveRoomViewsEventFlow: Flow<LiveRoomViewsEvent> ?,
) {

    // 聊天区域的位置计算相关
    private val expanded = MutableStateFlow(true)
    /**
     * These flags, and the handler declared below, must stay above rootSize and the position
     * flows. Kotlin initializes properties in declaration order, so anything declared later would
     * still be null when those builders read it.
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
     * Holds Size(0, 0) until the upstream flows produce a first value.
     */
    val rootSize = buildGradualSizeFlow(
        app, rootSizeState, chatTop, expanded, chatVisible, panelVisible, extraVisible
    ).stateIn(scope,
        SharingStarted.Companion.c(), Size(0, 0)
    )

    //==== 直播间Channel位置计算
    val proomTop: Flow<Int> = buildEnterBaseLineMarginFlow(
        app, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.enterTop, scope
    )
    /**
     * The small flags and the fade length pass through from the handler without adjustment. Only
     * the tops are recalculated against the root size and orientation.
     */
    val enterSmall: StateFlow<Boolean> = roomViewHandler.enterSmall

    val giftTop: StateFlow<Int> = buildLeftGiftBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState,
        isProomStateFlow, giftShowStateFlow, roomViewHandler.giftTop
    )
    val giftSmall: StateFlow<Boolean> = roomViewHandler.giftSmall

    val worldChatTop = buildWorldChatBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.worldChatTop
    )
    val worldChatFadeLength: StateFlow<Int> = roomViewHandler.worldChatFadeLength

    val flyTop = buildFlyBaseLineMarginTopState(
        app, scope, rootSizeState, isLandVideoState, isProomStateFlow, roomViewHandler.flyTop
    )

    private val scene: MutableStateFlow<String> = MutableStateFlow("")
    val sceneFlow: StateFlow<String> = scene.asStateFlow()

    /**
     * This runs after all properties are set, so collected values never reach an uninitialized
     * handler. If a source flow is null, its value changes only through the public setters.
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
        manualChatTop.value = top
    }

    /**
     * 处理直播间Channel的位置事件，横屏视频时忽略live_dance场景
     */
    fun onRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
        val dance =
            TextUtils.equals(liveRoomViewsEvent.scene, "live_dance")
        // A landscape dance event is dropped completely, so neither the handler nor sceneFlow sees
        // it. A null scene never counts as dance.
        if (isLandVideoState.value && dance) {
            return
        }
        roomViewHandler.handleEvent(liveRoomViewsEvent)
        // The scene updates only after the handler has applied the event, and a null scene is
        // stored as "".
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
