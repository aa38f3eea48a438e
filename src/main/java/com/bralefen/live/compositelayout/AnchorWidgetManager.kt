/*
 * Keeps live widgets in step with the latest render-info list: the entry matching the current
 * user's uid drives the anchor's own widget, and all other entries are diffed by uid against the
 * guest widgets built earlier. Missing guests are removed from the render engine, new ones are
 * created and placed, and kept ones receive only what changed since their last info. Visibility,
 * mute, z-order and rect are applied field by field, rect moves animate over 300 ms, and guest
 * updates briefly raise the target's frame rate. Cleanup releases guests, can return self to full
 * screen, and clears the stored history.
 */
package com.bralefen.live.compositelayout

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import com.engine.logfile.logMessage
import com.bralefen.byteeffect.RenderItemInfoInit
import com.bralefen.env.WidgetZorder
import com.bralefen.faceu.FaceuController
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.video_render.widget.LiveWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AnchorWidgetManager(
    private val activity: Activity,
    private val target: TargetScreenSurface,
    private val rootView: FrameLayout,
    private val anchorWidgetProvider: () -> LiveWidget?,
    private val currentMainRect: (() -> Rect)?
) {

    companion object

    // 自身 UID
    private val selfUid: String by lazy { loadCurrentUid() }

    // 已创建的 Guest Widgets: uid -> Widget
    // 仅管理非自身的 widget
    private var guestWidgets: Map<String, LiveWidget> = emptyMap()

    private var lastGuestInfos = emptyMap<String, AnchorRenderInfo>()

    // Self Widget State
    private var lastSelfInfo: AnchorRenderInfo? = null

    // 互动动画时的帧率控制
    private var layoutAnimScope: CoroutineScope? = null

    // FaceuController（懒加载）
    private val faceuControllerLazy = lazy { createFaceuController() }

    /**
     * 辅助函数：应用层级配置到指定的画面
     * @param widget 目标画面
     * @param info 渲染信息
     */
    private fun applyRenderInfo(widget: LiveWidget, info: AnchorRenderInfo) {
        
        // The z-order goes onto the widget first, then addWidget places it in the target at the
        // pixel rect in CLIP mode; only newly created guests go through this path.
        widget.setZOrder(zOrderFor(info.zOrderIndex))
        
        VideoRenderEngine.addWidget(widget, target, info.rect, DisplayMode.CLIP)
        
        // 应用画面可见状态
        widget.setVisible(target, !info.hideVideo, !info.hideVideo)
    }


    /**
     * 计算最终层级
     * zOrderIndex 已经由 RN 指定（如 0, 1, 2...），现在增加固定的基准偏移量
     */
    private fun zOrderFor(index: Int): Int {
        // RN indices are offset from the normal_video base: index 0 maps to the base itself, index
        // 2 to base+2, and the self placeholder's -1 to one below the base.
        return WidgetZorder.normal_video.ordinal + index
    }

    /**
     * 创建 Widget 实例
     */
    private fun createWidget(info: AnchorRenderInfo): LiveWidget? {
        // A guest that RN marks muted starts with audio disabled, and the PlayerLink render type
        // is set before RenderItemInfoInit.init and the factory read the info.
        val ri = RenderItemInfo().apply {
            uid = info.uid
            disableAudio = info.muteAudio
            keepDisableAudio = true
            processDisableWhenCreateLink = true
            recheckAudioWhenOnFirstFrame = true
            renderType = RenderItemInfo.RenderType.PlayerLink
        }
        RenderItemInfoInit.init(ri)

        // 创建并返回 Widget
        // 只需要创建，布局和层级在 syncGuestWidgets 的 Apply 阶段统一设置
        return LiveWidgetFactory.createLiveWidget(ri, zOrderFor(info.zOrderIndex))
    }

    /**
     * 销毁 Widget
     */
    private fun releaseWidget(widget: LiveWidget) {
        VideoRenderEngine.removeWidget(widget, true)
    }

    private fun syncGuestWidgets(infos: List<AnchorRenderInfo>) {
        // Destructuring takes component1, the uid; for duplicate uids associateBy keeps the last
        // entry.
        val targetMap = infos.associateBy { (uid) -> uid }
        val currentUids = guestWidgets.keys
        val toRemove = currentUids - targetMap.keys
        val toAdd = targetMap.keys - currentUids
        // The diff uses guestWidgets keys rather than lastGuestInfos, so a uid whose earlier
        // creation returned null lands in toAdd again and its creation is retried.
        val toUpdate = currentUids.intersect(targetMap.keys)

        logMessage("AnchorWidgetManager", "Guest Diff -> Remove: ${toRemove.size}, Add: ${toAdd.size}, Modify: ${toUpdate.size}")

        // Changes go to a copy while guestWidgets is still read for lookups; the copy replaces it
        // only after all three phases.
        val newMap = guestWidgets.toMutableMap()

        // 1. Remove
        toRemove.forEach { uid ->
            guestWidgets[uid]?.let { widget ->
                releaseWidget(widget)
                newMap.remove(uid)
            }
        }

        // 2. Update (Modify)
        // 如果有更新的视频，先开启帧率控制
        if (toUpdate.isNotEmpty()) {
            // Only guest updates raise the frame rate; adds, removes and self changes do not, and
            // 300 ms matches the rect animation length.
            startLayoutAnimFrameRateControl(300)
        }

        toUpdate.forEach { uid ->
            guestWidgets[uid]?.let { widget ->
                val newInfo = targetMap[uid]!!
                // With this fallback old equals new, so modifyWidget changes nothing for that uid.
                val oldInfo = lastGuestInfos[uid] ?: newInfo // Fallback if missing history

                modifyWidget(widget, newInfo, oldInfo)
            }
        }

        // 3. Add
        toAdd.forEach { uid ->
            val info = targetMap[uid]!!
            createWidget(info)?.let { newWidget ->
                newMap[uid] = newWidget
                
                applyRenderInfo(newWidget, info)
            }
        }

        // Update State
        guestWidgets = newMap
        lastGuestInfos = targetMap
    }

    private fun handleSelfWidget(info: AnchorRenderInfo?) {
        val widget = anchorWidgetProvider()

        if (info == null) {
            // RN 没有下发自己的信息，说明需要回到默认状态 (全屏)
            if (widget != null) {
                logMessage("AnchorWidgetManager", "handleSelfWidget -> Self info missing from RN, restoring to full screen as fallback.")
                VideoRenderEngine.setWidgetLayout(widget, target.getRenderRect(), target, DisplayMode.CLIP, WidgetZorder.normal_video.ordinal)
                widget.setVisible(target, true, true)
                // Audio is restored before lastSelfInfo is cleared, because restoreSelfAudio reads
                // the last muted flag from it.
                restoreSelfAudio(widget)
            }

            lastSelfInfo = null
            return
        }

        // Without a widget the history stays untouched, so the next call still diffs against the
        // last applied info.
        if (widget == null) return

        // 首次没有历史记录时，用当前主画面区域作占位进行差异对比
        val lastInfo = lastSelfInfo ?: info.uid.let {
             // The placeholder has index -1 and hideVideo and muteAudio false, so on the first
             // call a different RN index is applied, a muted info mutes, and the rect animates
             // from the main rect, or from an empty Rect when currentMainRect is null.
             AnchorRenderInfo(it, currentMainRect?.invoke() ?: Rect(), -1)
        }

        modifyWidget(widget, info, lastInfo)
        
        lastSelfInfo = info
    }

    private fun restoreSelfAudio(widget: LiveWidget) {
        // Unmutes only when the last applied self info was muted; with no history or an unmuted
        // one nothing changes.
        val last = lastSelfInfo ?: return
        if (!last.muteAudio) return
        if (widget is LiveCameraEffectWidget) {
            VideoRenderEngine.setLocalAudioMuted(false)
        } else {
            VideoRenderEngine.muteAudio(last.uid, false)
        }
        widget.getRenderItemInfo()?.let { it.disableAudio = false }
    }

    private fun createFaceuController(): FaceuController {
        return FaceuController().apply {
             initialize()
        }
    }

    /**
     * Pushes only the fields that differ between oldInfo and newInfo, so passing the same info
     * twice does nothing.
     */
    private fun modifyWidget(widget: LiveWidget, newInfo: AnchorRenderInfo, oldInfo: AnchorRenderInfo) {
        // 1. 同步显隐状态 (显隐切换)
        if (newInfo.hideVideo != oldInfo.hideVideo) {
            widget.setVisible(target, !newInfo.hideVideo, !newInfo.hideVideo)
        }

        // 2. 同步静音状态
        if (newInfo.muteAudio != oldInfo.muteAudio) {
            if (widget is LiveCameraEffectWidget) {
                // 自己的摄像头画面，静音状态交给引擎层处理
                VideoRenderEngine.setLocalAudioMuted(newInfo.muteAudio)
            } else {
                VideoRenderEngine.muteAudio(newInfo.uid, newInfo.muteAudio)
            }
             
            // 同步更新 RenderItemInfo 的标志位
             widget.getRenderItemInfo()?.let {
                 it.disableAudio = newInfo.muteAudio
             }
        }

        // 3. 同步层级变更
        if (newInfo.zOrderIndex != oldInfo.zOrderIndex) {
            widget.setZOrder(zOrderFor(newInfo.zOrderIndex))
        }

        // 4. 同步位置/尺寸变更 (确实有更新时才触发动画)
        if (newInfo.rect != oldInfo.rect) {
             // RectEvaluator interpolates each edge; with AccelerateDecelerate the fraction at 150
             // ms is 0.5, so moving (0,0,100,100) to (50,50,150,150) passes through
             // (25,25,125,125).
             val animator = ValueAnimator.ofObject(RectEvaluator(), oldInfo.rect, newInfo.rect)
             animator.duration = 300
             animator.interpolator = AccelerateDecelerateInterpolator()
             animator.addUpdateListener { applyAnimatedRect(widget, this, newInfo, it) }
             animator.start()
        } else if (newInfo.zOrderIndex != oldInfo.zOrderIndex) {
             // 如果位置没变但层级变了，直接更新一次
             VideoRenderEngine.setWidgetLayout(widget, newInfo.rect, target, DisplayMode.CLIP, zOrderFor(newInfo.zOrderIndex))
        }
    }

    /**
     * Runs on every animation frame with the interpolated Rect and re-sends the new z-order each
     * time, keeping layout and layer together during the move.
     */
    private fun applyAnimatedRect(widget: LiveWidget, manager: AnchorWidgetManager, info: AnchorRenderInfo, valueAnimator: ValueAnimator) {
        val r = valueAnimator.animatedValue as Rect
        VideoRenderEngine.setWidgetLayout(widget, r, manager.target, DisplayMode.CLIP, manager.zOrderFor(info.zOrderIndex))
    }

    private fun loadCurrentUid(): String {
       return UserUtilsLite.getUid()
    }

    /**
     * Each call restarts the window: a call at 0 ms and another at 200 ms keep 60 fps until 500
     * ms, when the second timer sets 15.
     */
    private fun startLayoutAnimFrameRateControl(durationMs: Long) {
        // Cancelling the previous scope still runs its completion handler, which skips the
        // restore because the job was cancelled.
        layoutAnimScope?.takeIf { it.isActive }?.cancel()
        
        // 每次动画使用新的协程作用域
        val scope = CoroutineScope(Dispatchers.Default)
        
        // 1. 提高帧率
        VideoRenderEngine.setFrameRate(target, 60)
        
        // 2. 倒计时
        scope.launch {
            delay(durationMs)
        }.invokeOnCompletion {
            // 3. 还原帧率
           if (it == null) restoreFrameRate(this, 15, it)
        }
        
        layoutAnimScope = scope
    }

    private fun restoreFrameRate(manager: AnchorWidgetManager, i: Int, it: Throwable?) {
        VideoRenderEngine.setFrameRate(manager.target, i)
    }

    /**
     * With restoreSelf false, the self widget keeps its composite layout, visibility and audio
     * state; only guests are released.
     */
    fun cleanup(restoreSelf: Boolean) {
        // 1. Release Guests
        guestWidgets.values.forEach { releaseWidget(it) }
        guestWidgets = emptyMap()

        // 2. Restore Self
        if (restoreSelf) {
            anchorWidgetProvider()?.let { w ->
                val fullRect = target.getRenderRect()
                VideoRenderEngine.setWidgetLayout(w, fullRect, target, DisplayMode.CLIP, WidgetZorder.normal_video.ordinal)
                w.setVisible(target, true, true)
                restoreSelfAudio(w)
                w.setInCompositeLayout(false)
            }
        }
        // History is cleared after restoreSelfAudio, so the next layout diffs self against the
        // main-rect placeholder again.
        lastSelfInfo = null
        lastGuestInfos = emptyMap()
    }

    fun onRenderInfoChanged(infos:List<AnchorRenderInfo>) {
        // 1. 分拣数据：Self vs Guests
        
        val selfInfo = infos.firstOrNull { TextUtils.equals(it.uid, selfUid) }
        // If several entries carry the self uid, the first becomes selfInfo and all of them are
        // left out of the guest list.
        val guestInfos = infos.filter { !TextUtils.equals(it.uid, selfUid) }

        // 2. 处理自身窗口
        // 无论有没有下发 selfInfo (RN 给 null 代表恢复全屏)，都调用同步方法
        handleSelfWidget(selfInfo)

        // 3. 处理嘉宾窗口 Diff
        syncGuestWidgets(guestInfos)
    }
}
