/*
 * Keeps a set of render widgets and empty-seat views in step with the WatchRenderInfo list passed
 * to setRenderInfos. Each call compares the visible keys with the keys in widgetMap and hands
 * three key sets to processRenderChange. That method destroys widgets that are gone, updates the
 * ones that stay (optionally animating their rect while the frame rate is raised for a while), and
 * creates new ones; hidden entries get an empty-seat view in rootView. The local user who is
 * linking gets a camera widget, which attaches beauty, face and 3D effects on its first frame;
 * other streams get play widgets. muteAll and onAudioChanged drive audio, and a camera action that
 * arrives before any camera widget exists is kept and replayed after the next layout pass.
 */
package com.bralefen.detail.watch.live.dy

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Rect
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.byteeffect.RenderItemInfoInit
import com.bralefen.detail.watch.live.channelWidgetIdBuilder
import com.bralefen.detail.watch.live.core.DyMediaInfo
import com.bralefen.detail.watch.live.core.DyMediaRelay
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WatchRenderKey
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.uidWidgetIdBuilder
import com.bralefen.env.AppEnvLite
import com.bralefen.env.WidgetSubZorder
import com.bralefen.env.WidgetZorder
import com.bralefen.faceu.FaceuController
import com.bralefen.live.bean.ItemData
import com.bralefen.live.utils.initMediaPipe
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.ogre.Ogre3DController
import com.bralefen.playgame.FaceuGameManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.video_render.widget.LiveWidget
import com.bralefen.video_render.widget.LiveWidgetListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 抖音布局下，管理各路流对应的渲染 widget 及空座位视图
 *
 * @param mainWidget 主流的 widget，首次布局时用于取得主流的 dyMedia 信息
 * @param mainUid 主流的 uid
 * @param target 目标 Surface
 * @param currentMainRect 尚无布局信息时，提供主流的位置
 * @param animDuration 位置切换动画的时长
 * @param position 播放器的 position
 * @param rootView 空座位视图的容器
 * @param activity 创建本地连麦 widget 时使用
 */
class DyWidgetManager(
    private val mainWidget: LiveWidget?,
    private val mainUid: String?,
    private val target: TargetScreenSurface,
    private val currentMainRect: () -> Rect,
    private val animDuration: Long = 300L,
    private val position: Int = 0,
    private val rootView: FrameLayout,
    private val activity: Activity? = null,
    private val mUseNewPlayer: Boolean = false,
    private val isSkipFrame: Boolean = false
) {
    companion object {
        private const val TAG = "DyWidgetManager"
    }

    /**
     * Declared lazily, but the init block below calls init on it during construction, so it is
     * created together with the manager.
     */
    private val faceuController by lazy { FaceuController() }
    private val ogreController by lazy { Ogre3DController.getInstance() }
    /**
     * Per-uid audio flags from onAudioChanged; a uid missing from the map counts as audible (the
     * lookups default to true), and muteAll empties it.
     */
    private var audioMuteMap: Map<String, Boolean> = emptyMap()
    /**
     * Runs replays of cached camera actions on the main thread; onDestroy cancels it so no replay
     * runs after teardown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Runs after the properties above are initialised, because Kotlin runs initialisers and init
     * blocks in declaration order; the 3D controller gets its target surface before its own init.
     */
    init {
        faceuController.init()
        ogreController.setTargetSurface(target)
        ogreController.init()
    }

    /**
     * Read once on first use and cached, so a later change of the logged-in user is not seen by
     * this instance.
     */
    private val userId: String by lazy {
        UserUtilsLite.getUserId()
    }

    private val faceuGameManager by lazy { FaceuGameManager() }

    /**
     * Set by muteAll and cleared by onAudioChanged; while true, every disableAudio and
     * setAudioMute computation below forces audio off whatever audioMuteMap holds.
     */
    private var allMuted = false
    /**
     * Scope of the most recent frame-rate timer from changeFrameForAnim; kept so the next call can
     * cancel that timer.
     */
    private var animScope: CoroutineScope? = null
    /**
     * Restores the frame rate read before the current 60 fps window began; it is set to null once
     * a timer runs to its end.
     */
    private var restoreFrame: (() -> Unit)? = null
    /**
     * Only the latest action is kept: each uncached call overwrites it, and a null action never
     * replaces it.
     */
    private var pendingStateAction: WidgetStateAction? = null

    //  渲染 key 与执行渲染的 widget 的映射表
    private var widgetMap = mapOf<WatchRenderKey, LiveWidget>()

    //  当前的渲染信息
    private var renderInfos = listOf<WatchRenderInfo>()

    // 是否已经将 拉流端uid 加入云游戏主播的黑名单
    private var cloudGameBlacklisted = false

    // 修改已存在的窗口
    private fun modifyWidget(
        widget: LiveWidget,
        info: WatchRenderInfo,
        origin: WatchRenderInfo,
    ) {
        // Called only for keys that are visible both before and after the update; origin is the
        // previous info for the same key.
        val widgetKey = info.widgetKey
        val rect = info.rect
        logMessage(TAG, "modifyWidget,key:$widgetKey,newRect:${rect},originRect:${origin.rect}，$info")

        // Camera widgets have video and audio turned on together unless the video is hidden or a
        // cloud game is running; the other branch below never turns widget audio on.
        if (widget is LiveCameraEffectWidget) {
            if (info.hideVideo || info.isCloudGame) {
                widget.setEnable(
                    target, false, false
                )
            } else {
                widget.setEnable(
                    target, enableVideo = true, enableAudio = true
                )
            }

            // 推流状态下处理本地相机画面
            if (ProomStateGetter.getInstance().isPublishing()) {
                //修改状态
                if (info.hideVideo != origin.hideVideo && !info.hideVideo && info.isLinking && info.uid == userId && activity != null) {
                    // Rebuilds the local camera widget's settings only when hideVideo switches
                    // from true to false while linking as the local user; the other flag changes
                    // skip this block.
                    val renderItemInfo = info.buildRenderItemInfo(
                        uidBuilder = uidWidgetIdBuilder(position),
                        isLinking = true,
                        hideVideo = info.hideVideo,
                        mode = info.mode,
                        isCloudGame = info.isCloudGame,
                        liveType = LiveVideoType.PUBLISH_LINK
                    )
                    renderItemInfo.useNewPlayer = mUseNewPlayer
                    RenderItemInfoInit.init(renderItemInfo)
                    val w = LiveWidgetFactory.getCameraWidget(uid = UserUtilsLite.getUserId())
                    if (w != null) {

                        // 设置音频开关
                        renderItemInfo.disableAudio = if (allMuted) {
                            true
                        } else {
                            // Example: with audioMuteMap {uid: false} the lookup gives false and
                            // disableAudio becomes true; if the uid is missing the default is
                            // true, so disableAudio is false.
                            !(audioMuteMap[w.uid] ?: true)
                        }

                        LogManagerLite.getInstance().log(
                            TAG,
                            "modifyWidget disableAudio 1 = " + renderItemInfo.disableAudio
                        )

                        // The listener finishes camera setup on the first frame: beauty, face
                        // effect attach and restore, mirror flag from preferences, and for
                        // modeType 3 the widget's own output is turned off and the 3D effect takes
                        // over.
                        w.setListener(
                            DyWidgetListener(
                                info.uid,
                                info.dyMediaInfo.sn,
                                position,
                                callBack = object : LiveWidgetListener {

                                    override fun onFirstFrameAvailable(
                                        uid: String?, sn: String?, pullUrl: String?,
                                        renderType: RenderItemInfo.RenderType,
                                    ) {
                                        LogManagerLite.getInstance().log(
                                            TAG,
                                            "modifyWidget ,onFirstFrameAvailable $sn"
                                        )
                                        BeautyEffectManager.instance
                                            .applyBeautyToWidget(
                                                w,
                                                target
                                            )
                                        faceuController.attachWidget(
                                            w,
                                            target
                                        )
                                        faceuController.restore()
                                        val isMirror = PreferenceManagerLite.getBooleanPref(
                                            "live_more_mirror_switch",
                                            false
                                        )
                                        ogreController.setMirror(isMirror)

                                        if (renderItemInfo.modeType == 3) {
                                            w.setEffectEnable(true)
                                            w.setEnable(
                                                target, false, false
                                            )
                                            w.setLayoutMode(3)
                                            ogreController.enableEffect(
                                                true, w, target
                                            )
                                        }
                                    }
                                }
                            )
                        )

                        // Sub-z-order changes are posted to the render thread instead of being
                        // applied on the calling thread.
                        VideoRenderEngine.runOnRenderThread {
                            if (info.isCloudGame) {
                                w.setSubZorder(
                                    target, WidgetSubZorder.TencentCloudGame.ordinal
                                )
                            } else {
                                w.resetSubZorder()
                            }
                        }
                    }
                }
                // Applied on every modify while publishing, not only when a value changed; the
                // first argument is true only for hidden, non-cloud-game video, and the second is
                // 5 for cloud game, 1 for hidden video and 2 otherwise.
                VideoRenderEngine.setLinkLayout(
                    !info.isCloudGame && info.hideVideo,
                    if (info.isCloudGame) 5 else if (info.hideVideo) 1 else 2
                )
                VideoRenderEngine.setMuteAudio(info.muteAudio)
            }
        } else {
            if (info.hideVideo) {
                widget.setEnable(
                    target, false, false
                )
            } else {
                widget.setEnable(
                    target, enableVideo = true, enableAudio = false
                )
            }
        }

        // 语音流开关
        if (info.muteAudio != origin.muteAudio) {
            // Only sent when muteAudio changed. Example: allMuted false, map has the uid as true,
            // info.muteAudio true gives !true || true, so the widget is muted.
            widget.setAudioMute(
                if (allMuted) true else !(audioMuteMap[widget.uid] ?: true) || info.muteAudio
            )
        }

        // 更换位置，默认动画
        if (!ProomStateGetter.getInstance().isPublishing() && info.useAnim) {
            // The animation starts from origin.rect as stored and ends at the target-adjusted
            // render rect; each frame pushes a new layout with the same z-order as the static
            // path.
            val evaluator = RectEvaluator()
            val animator =
                ValueAnimator.ofObject(evaluator, origin.rect, info.getRenderRect(target))
            animator.run {
                duration = animDuration
                interpolator = AccelerateDecelerateInterpolator()

                addUpdateListener {
                    val rect = it.animatedValue as Rect
                    VideoRenderEngine.updateWidgetLayout(
                        widget, rect, target, DisplayMode.CLIP,
                        WidgetZorder.normal_video.ordinal + info.index
                    )
                }
            }
            animator.start()
        } else {
            // Without animation, which includes every publishing case, the widget jumps straight
            // to the new rect.
            VideoRenderEngine.updateWidgetLayout(
                widget,
                info.getRenderRect(target),
                target,
                DisplayMode.CLIP,
                WidgetZorder.normal_video.ordinal + info.index
            )
        }
    }

    // 添加空座位图标
    private fun addEmptySeat(info: WatchRenderInfo) {
        // The view goes into rootView at index 0, behind the views already there, sized and offset
        // by the info's raw rect through margins.
        val emptySeatView = createEmptySeatView(rootView.context)
        val rect = info.rect
        val x = rect.left
        val y = rect.top
        val width = rect.width()
        val height = rect.height()

        emptySeatView.scaleType = ImageView.ScaleType.CENTER_CROP
        val layoutParams = FrameLayout.LayoutParams(width, height).also {
            it.leftMargin = x
            it.topMargin = y
        }
        emptySeatView.layoutParams = layoutParams
        GlideImageLoader.getInstance().load(
            "https://images.example/t015fe3189b2ec66813.png",
            emptySeatView,
            GlideImageLoader.ImageFitType.CenterCrop,
            -1,
            -1,
            useMemoryCache = true
        )
        rootView.addView(emptySeatView, 0)
    }

    private fun removeEmptySeatViews() {
        // Walks backwards so that removing a child does not shift the indices still to be visited;
        // children that are not EmptySeatView stay.
        for (i in rootView.childCount - 1 downTo 0) {
            val child = rootView.getChildAt(i)
            if (child is EmptySeatView) {
                rootView.removeView(child)
            }
        }
    }

    // 对变化的窗口进行处理，删除，修改，添加
    private fun processRenderChange(
        toRemove: Set<WatchRenderKey>,
        toModify: Set<WatchRenderKey>,
        toAdd: Set<WatchRenderKey>,
        infos: List<WatchRenderInfo>,
        lastInfos: List<WatchRenderInfo>
    ) {
        logMessage(
            TAG,
            "processRenderChange,toRemove:${toRemove.joinToString(separator = "\n")}"
        )
        logMessage(
            TAG,
            "processRenderChange,toModify:${toModify.joinToString(separator = "\n")}"
        )
        logMessage(
            TAG,
            "processRenderChange,toAdd:${toAdd.joinToString(separator = "\n")}"
        )

        // Works on a copy and assigns it to widgetMap only after all three passes, so the widget
        // lookups in createWidget and modifyWidget still see the old map during this call.
        val dyWidgets = widgetMap.toMutableMap()
        val infoMap = infos.associateBy { it.widgetKey }
        val originInfoMap = lastInfos.associateBy { it.widgetKey }

        // 移除不用的Widget对应的渲染画面
        toRemove.forEach {
            // Every key in toRemove comes from widgetMap's keys, so the lookup holds;
            // destroyWidget skips mainWidget, so for that key only the map entry is dropped.
            val widget = dyWidgets[it]!!
            destroyWidget(widget)
            dyWidgets.remove(it)
        }

        // 修改需要改变的渲染画面
        toModify.forEach {
            // Keys in toModify must also be present in lastInfos, which holds because widgetMap
            // keys come from earlier render info lists.
            val widget = dyWidgets[it]!!
            val info = infoMap[it]!!
            modifyWidget(widget, info, originInfoMap[it]!!)
        }

        // The frame-rate window opens whenever any widget was modified, even when none of them
        // animated.
        if (toModify.isNotEmpty()) {
            changeFrameForAnim(animDuration)
        }
        // 为新增的Widget创建渲染画面

        toAdd.forEach {
            val info = infoMap[it]!!
            // New widgets get their z-order, layout and enable state in addDyWidget after being
            // stored in the map copy.
            val newWidget = createWidget(info)
            dyWidgets[it] = newWidget
            addDyWidget(newWidget, info)
        }

        widgetMap = dyWidgets

        // 有缓存的动作且相机 widget 已存在时，再执行一次
        pendingStateAction?.let {
            val w =
                widgetMap.values
                    .firstOrNull { it is LiveCameraEffectWidget }
            if (w != null && w is LiveCameraEffectWidget) {
                pendingStateAction = null
                scope.launch {
                    onWidgetExtInfoChanged(it)
                }
            }
        }
    }

    private fun addDyWidget(newWidget: LiveWidget, info: WatchRenderInfo) {
        // This z-order is set on every new widget and takes the place of the main_video z-order
        // passed when the camera widget is created.
        newWidget.setZorder(WidgetZorder.normal_video.ordinal + info.index)
        VideoRenderEngine.addWidget(
            newWidget, target, info.getRenderRect(target), DisplayMode.CLIP
        )


        // The local camera widget starts MediaPipe and skips the enable step; every other widget
        // has its video enabled or disabled by hideVideo, with widget audio off.
        if (newWidget is LiveCameraEffectWidget && info.uid == userId) {
            initMediaPipe(AppEnvLite.getContext())
        } else {
            if (info.hideVideo) {
                newWidget.setEnable(
                    target, false, false
                )
            } else {
                newWidget.setEnable(
                    target, enableVideo = true, enableAudio = false
                )
            }
        }
    }

    // 创建副流的Widget
    private fun createWidget(info: WatchRenderInfo): LiveWidget {
        LogManagerLite.getInstance().log(TAG, "createWidget: info = $info")
        // There are three paths. The local user linking with an activity gets a camera widget and
        // returns early. Another linking user goes through the cloud-game block-list handling and
        // then gets a play widget. A stream that is not linking gets a play widget at the
        // main_video z-order.
        if (info.isLinkingOrLowLatency) {
            if (info.uid == userId && activity != null) {
                val renderItemInfo = info.buildRenderItemInfo(
                    uidBuilder = uidWidgetIdBuilder(position),
                    isLinking = true,
                    hideVideo = info.hideVideo,
                    mode = info.mode,
                    isCloudGame = info.isCloudGame,
                    liveType = LiveVideoType.PUBLISH_LINK
                )
                renderItemInfo.useNewPlayer = mUseNewPlayer
                RenderItemInfoInit.init(renderItemInfo)
                val w = LiveWidgetFactory.createCameraWidget(
                    false,
                    renderItemInfo,
                    WidgetZorder.main_video.ordinal,
                    activity
                )

                // disableAudio is set after the widget has been created from renderItemInfo, using
                // the created widget's uid for the lookup.
                renderItemInfo.disableAudio = if (allMuted) {
                    true
                } else {
                    !(audioMuteMap[w.uid] ?: true)
                }

                LogManagerLite.getInstance().log(
                    TAG,
                    "createWidget: disableAudio 1 = " + renderItemInfo.disableAudio
                )

                w.setListener(
                    DyWidgetListener(
                        info.uid,
                        info.dyMediaInfo.sn,
                        position,
                        callBack = object : LiveWidgetListener {

                            override fun onFirstFrameAvailable(
                                uid: String?, sn: String?, pullUrl: String?,
                                renderType: RenderItemInfo.RenderType,
                            ) {
                                BeautyEffectManager.instance
                                    .applyBeautyToWidget(
                                        w,
                                        target
                                    )
                                faceuController.attachWidget(w, target)
                                faceuController.restore()
                                val isMirror = PreferenceManagerLite.getBooleanPref(
                                    "live_more_mirror_switch",
                                    false
                                )
                                ogreController.setMirror(isMirror)

                                LogManagerLite.getInstance().log(
                                    TAG,
                                    "createWidget: onFirstFrameAvailable  uid = $uid, modeType = ${renderItemInfo.modeType}"
                                )
                                if (renderItemInfo.modeType == 3) {
                                    w.setEffectEnable(true)
                                    w.setEnable(
                                        target, false, false
                                    )
                                    w.setLayoutMode(3)
                                    ogreController.enableEffect(
                                        true, w, target
                                    )
                                }
                            }
                        }
                    )
                )
                VideoRenderEngine.runOnRenderThread {
                    if (info.isCloudGame) {
                        w.setSubZorder(
                            target, WidgetSubZorder.TencentCloudGame.ordinal
                        )
                    } else {
                        w.resetSubZorder()
                    }
                }
                return w
            } else {
                // 云游戏主播：屏蔽其连麦音视频订阅
                if (info.isCloudGame) {
                    VideoRenderEngine.getRtcEngine()?.also {
                        LogManagerLite.getInstance()
                            .log(
                                "danmu_cdn",
                                "playVideo 弹幕游戏主持人，强改cdn播放=${info}.uid"
                            )
                        // The uid is parsed as an Int for the subscribe block lists; the same uid
                        // is also passed as text to blackUid.
                        val tmp = intArrayOf(info.uid.toInt())
                        it.setSubscribeAudioBlocklist(tmp)
                        it.setSubscribeVideoBlocklist(tmp)
                        it.blackUid(info.uid)

                        cloudGameBlacklisted = true
                    }
                } else {
                    // Block lists are cleared only if an earlier call set them, and unBlackUid
                    // gets the uid of the stream being created now.
                    if (cloudGameBlacklisted) {
                        LogManagerLite.getInstance()
                            .log(
                                "danmu_cdn",
                                "playVideo 不是弹幕游戏主持人，取消订阅黑名单${info}.uid"
                            )
                        VideoRenderEngine.getRtcEngine()?.also {
                            val ele = emptyArray<Int>().toIntArray()
                            it.setSubscribeAudioBlocklist(ele)
                            it.setSubscribeVideoBlocklist(ele)
                            it.unBlackUid(info.uid)

                            cloudGameBlacklisted = false
                        }
                    }
                }

            }
        }
        // Linking streams use normal_video plus their index, the same z-order that addDyWidget
        // sets; others start at main_video.
        var zder = WidgetZorder.main_video.ordinal
        if (info.isLinkingOrLowLatency) {
            zder = WidgetZorder.normal_video.ordinal + info.index
        }
        val originInfo = info.buildRenderItemInfo(
            uidBuilder = channelWidgetIdBuilder(position),
            liveType = if (info.isLinkingOrLowLatency && !info.isCloudGame) LiveVideoType.PLAY_LINK else LiveVideoType.PLAY_CDN
        )
        originInfo.isSkipFrame = isSkipFrame

        val w = LiveWidgetFactory.createPlayWidget(originInfo, zder)
        originInfo.disableAudio = if (allMuted) {
            true
        } else {
            // Audio stays on only when the uid is audible and the info is not muted. Example: map
            // true, muteAudio true gives !(true && false), so disableAudio is true.
            !((audioMuteMap[w.uid] ?: true) && !info.muteAudio)
        }
        LogManagerLite.getInstance().log(
            TAG,
            "disableAudio 2 = ${originInfo.disableAudio},hideVideo:${info.hideVideo}"
        )
        if (info.hideVideo) {
            w.setEnable(
                target, false, false
            )
        } else {
            w.setEnable(
                target, enableVideo = true, enableAudio = false
            )
        }
        w.setListener(
            DyWidgetListener(
                info.uid,
                info.dyMediaInfo.sn,
                position,
            )
        )
        return w
    }

    private fun destroyWidget(widget: LiveWidget) {
        // mainWidget is never removed here, since it is not created by this manager.
        if (widget == mainWidget) return
        LogManagerLite.getInstance().log(TAG, "destroyWidget:${widget.uid}")
        VideoRenderEngine.removeWidget(widget, true)
        // A camera widget also has its 3D effect turned off after removal.
        if (widget is LiveCameraEffectWidget) {
            // 关闭3D特效
            ogreController.enableEffect(false, widget, target)
        }
    }

    private fun resetFaceu() {
        faceuController.reset()
    }

    /**
     * The map is cleared, so a later onAudioChanged fully replaces the mute state; widgets with a
     * null or empty uid are skipped.
     */
    fun muteAll() {
        allMuted = true
        audioMuteMap = emptyMap()
        logMessage(TAG, "mute all")
        widgetMap.values.forEach { widget ->
            widget.uid?.takeIf { it.isNotEmpty() }?.let {
                VideoRenderEngine.muteAudio(it, true)
            }
        }
    }

    fun onAudioChanged(audioMap: Map<String, Boolean>) {
        audioMuteMap = audioMap
        allMuted = false
        logMessage(TAG, "onAudioChanged:${audioMap}")
        // Each uid missing from audioMap is unmuted, because the lookup defaults to true; a null
        // uid is skipped, while an empty uid is still passed on.
        widgetMap.values.forEach { widget ->
            val isAudio = audioMap[widget.uid] ?: true
            val widgetUid = widget.uid
            widgetUid?.let {
                VideoRenderEngine.muteAudio(it, !isAudio)
            }
        }
    }

    // 动画期间临时提高帧率，结束后恢复
    private fun changeFrameForAnim(waitTime: Long) {
        // 取消上一次的协程
        var tmp = animScope
        // The previous timer is cancelled so the 60 fps window restarts at waitTime.
        // A cancelled timer leaves the restore to the timer that replaces it, which puts back the
        // rate read before the first one.
        if (tmp?.isActive != true) {
            tmp = null
        }
        // An old restore closure is reused only if its timer has not run yet. A finished timer has
        // set restoreFrame to null, so a new closure is built from the rate read now.
        val pendingRestore = if (tmp != null) restoreFrame else null
        tmp?.cancel()

        // Example: the rate is 30 and the first call sets 60 with a restore to 30. A second call
        // within the window reads 60, but it reuses the pending restore to 30 and cancels the
        // first timer.
        tmp = CoroutineScope(Dispatchers.Main)
        val lastFrame = VideoRenderEngine.getFrameRate().also {
            VideoRenderEngine.setFrameRate(target, 60)
        }
        val restore: () -> Unit = pendingRestore ?: { VideoRenderEngine.setFrameRate(target, lastFrame) }
        restoreFrame = restore
        val child = tmp.launch {
            delay(waitTime)
        }
        // A cancelled timer finishes with a CancellationException cause, so only a timer that runs
        // its full delay restores the frame rate.
        child.invokeOnCompletion { cause ->
            if (cause == null) {
                restore()
                restoreFrame = null
            }
        }
        animScope = tmp
    }

    fun onDestroy() {
        logMessage(TAG, "onDestroy")
        // Cancelled first, so that a pending action replay cannot run against widgets that are
        // being destroyed.
        scope.cancel()
        widgetMap.values.forEach { widget ->
            destroyWidget(widget)
        }
        widgetMap = emptyMap()
        removeEmptySeatViews()
    }

    fun setRenderInfos(infos: List<WatchRenderInfo>) {

        // All empty seats are rebuilt on each call from the current hidden entries, not updated in
        // place.
        removeEmptySeatViews()

        // 首次进入时先加入主流
        if (renderInfos.isEmpty() && isMainReady() && infos.isNotEmpty()) {
            // isMainReady only checks mainWidget and mainUid; the render item info is asserted
            // non-null here.
            val mainInfo = mainWidget!!.getRenderItemInfo()!!
            val info = WatchRenderInfo(
                "0",
                mainUid!!,
                0,
                currentMainRect.invoke(),
                true,
                false,
                mode = "",
                dyMediaInfo = DyMediaInfo(
                    mainInfo.sn, mainInfo.pullUrl,
                    mainInfo.encode, DyMediaRelay(mainInfo.usign)
                )
            )
            renderInfos = listOf(info)
            logMessage(TAG, "addMain:${info.widgetKey}")
            widgetMap = mapOf(info.widgetKey to mainWidget)
        }

        // 后来的要显示的信息
        val newVisibleKey = infos
            .filter { it.showWatch }
            .map { it.widgetKey }
            .toSet()
        // Hidden entries are not keys: each full info becomes an empty seat after the widget
        // changes.
        val newHiddenKey = infos
            .filter { !it.showWatch }

        val oldVisibleKey = widgetMap.keys
        // Example: widgetMap keys {A, B} and visible {B, C} give toModify {B}, toRemove {A} and
        // toAdd {C}; a hidden key that had a widget ends up in toRemove.
        val toModify = intersectKeys(newVisibleKey, oldVisibleKey)
        val toRemove = subtractKeys(newVisibleKey, oldVisibleKey)
        val toAdd = newVisibleKey - toModify

        processRenderChange(toRemove, toModify, toAdd, infos, renderInfos)
        newHiddenKey.forEach {
            addEmptySeat(it)
        }
        // Stored after processRenderChange, which needed the previous list as the origin for
        // modified keys.
        renderInfos = infos
    }

    suspend fun onWidgetExtInfoChanged(info: WidgetStateAction?) {
        // 获取相机特效对象
        val w = widgetMap.values.firstOrNull { it is LiveCameraEffectWidget }

        // 需要 处理项 存在 且 特效对象存在，直接执行
        if (info != null && w != null && w is LiveCameraEffectWidget) {

            // 切换前后置摄像头
            if (info is WidgetStateAction.SwitchCamera) {
                // The action types are checked one after another, not as alternatives, and a
                // single action object runs each branch whose type it matches.
                w.switchCamera(null)
            }
            if (info is WidgetStateAction.SetBeauty) {
                // what and arg1 default to 0 when null. After dispatch, what 9813 also calls
                // resetFaceu, and 9812 casts obj to ItemData for a single item toggle.
                BeautyEffectManager.instance.dispatchWhat(
                    w, target, info.what ?: 0, info.arg1 ?: 0, info.obj
                )
                when (info.what) {
                    9813 -> {
                        resetFaceu()
                    }

                    9812 -> {
                        // 单项美颜开关
                        (info.obj as ItemData).also { itemData ->
                            applyBeautyItem(itemData)
                        }
                    }
                }
            }
            if (info is WidgetStateAction.ArBgChange) {
                // 应用背景特效逻辑
                ogreController?.updateArBackground(w, target, false)
            }
            if (info is WidgetStateAction.SetWidgetExtInfo) {
                LogManagerLite.getInstance().log(TAG, "linkMicState :: ${info.widgetExtInfo}")

                //是否是云游戏状态
                val isCloudGame = renderInfos.any { it.uid == userId && it.isCloudGame }
                val enableEffect = info.widgetExtInfo.includeEffect
                val enableAudio = info.widgetExtInfo.showInLiveStream
                val enableVideo = info.widgetExtInfo.visible
                val mode = info.widgetExtInfo.liveMode
                w.setEffectEnable(true)
                w.setEnable(
                    target,
                    enableVideo = enableVideo && !isCloudGame,
                    enableAudio = enableAudio && !isCloudGame
                )
                w.setLayoutMode(if (isCloudGame) 5 else mode)
                ogreController.enableEffect(enableEffect && !isCloudGame, w, target)
            }
            // 该对象消费完毕
            pendingStateAction = null
        } else {
            // With no camera widget, the action is kept for the replay in processRenderChange.
            info?.also {
                pendingStateAction = it
            }
            LogManagerLite.getInstance().log(
                TAG,
                "onWidgetExtInfoChanged,widget is null = ${w == null},${info}"
            )
        }
    }

    // 返回 oldKey 中存在而 newKey 中不存在的 key
    private fun subtractKeys(newKey: Set<WatchRenderKey>, oldKey: Set<WatchRenderKey>) =
        hashSetOf<WatchRenderKey>().let { toAdd ->
            oldKey.forEach { o ->
                if (!newKey.contains(o)) {
                    toAdd.add(o)
                }
            }
            toAdd
        }

    // 返回 oldKeySet 中同时存在于 newKeySet 的 key
    private fun intersectKeys(newKeySet: Set<WatchRenderKey>, oldKeySet: Set<WatchRenderKey>) =
        hashSetOf<WatchRenderKey>().also { toModify ->
            oldKeySet.forEach { o ->
                if (newKeySet.contains(o)) {
                    toModify.add(o)
                }
            }
        }

    fun getTargetSurface() = target

    private fun isMainReady() = mainWidget != null && mainUid != null

    private fun applyBeautyItem(itemData: ItemData) {
        // A selected item is added to the face controller by its key, and an unselected one is
        // removed.
        if (itemData.isSelected()) {
            faceuController.addItem(itemData.key)
        } else {
            faceuController.removeItem(itemData.key)
        }
    }
}
