/*
 * Drives a React Native composite layout page hosted as a child fragment of the given fragment.
 * start launches collectors that add the page when the multi-PK flag is on and the live_layout_rn
 * sync entry has data, and that remove it when the flag goes off. While a page is attached, layout
 * notifications carrying its uuid become pixel render rects for the WatchRenderInfoDispatcher plus
 * a background value. The sync entries the page asked for are pushed to it, and its gift-panel,
 * chat-margin and room-view events go to the constructor callbacks. rnSyncCallback, currentUuid,
 * lastLayoutInfo and renderArea are shared by these collectors, and removal resets the first
 * three. A background clear is delayed by five seconds.
 */
package com.bralefen.detail.watch.live

import android.graphics.Rect
import android.os.SystemClock
import androidx.fragment.app.Fragment
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Arguments
import com.bralefen.R
import com.bralefen.base.rn.HjRNFragment
import com.bralefen.base.rn.calculator.RNGetSync
import com.bralefen.base.rn.calculator.RNNotifyLiveLayout
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.pages.CompositeLayoutPageArg
import com.bralefen.base.rn.pages.computeSafeArea
import com.bralefen.base.rn.pages.pageArgToBundle
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import com.bralefen.detail.watch.live.core.DyMediaInfo
import com.bralefen.detail.watch.live.core.DyMediaRelay
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WatchRenderInfoDispatcher
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.toBackground
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsPersistence
import com.bralefen.live.sync.RNGetSyncCallbackImpl
import com.bralefen.live.sync.syncValueToMap
import com.bralefen.utils.DisplayUtils
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds no scope of its own; every collector runs in the scope passed to start, so the observers
 * stop when that scope is cancelled.
 */
internal class WatchRNLayoutManager(
    private val fragment: Fragment,
    private val renderAreaHolder: RenderAreaHolder,
    private val watchRenderInfoDispatcher: WatchRenderInfoDispatcher,
    private val onShowGiftPanel: ((String) -> Unit)?,
    private val onAdjustChatAreaMarginTop: ((Double) -> Unit)?,
    private val onLiveRoomViewsChanged: ((LiveRoomViewsEvent) -> Unit)?,
    private val onDyBackgroundChanged: (DyBackground) -> Unit,
    private val onRNLayoutActiveChanged: ((Boolean) -> Unit)?,
) {
    companion object;

    /**
     * Trace logger that drops repeated rn-state lines and throttles repeated layout lines; see
     * Pk12TraceLogger.
     */
    private val pk12Logger = Pk12TraceLogger()

    // 当前数据回调实现
    private var rnSyncCallback: RNGetSyncCallbackImpl? = null

    // 记录当前RN页面的uuid，用于过滤RN事件
    private var currentUuid: String? = null

    // 最后一次收到的完整LiveLayoutInfo，用于坐标转换
    private var lastLayoutInfo: LiveLayoutLiveInfo? = null

    // 当前渲染区域，用于计算横向偏移
    private var renderArea: Rect? = null

    // 缓存上一次已分发的 SyncKey 的版本号，用于过滤重复事件
    private val dispatchedSyncVersions = mutableMapOf<SyncKey.KeyOfSyncKey, Long>()

    // 内部状态流，用于管理背景的显示和隐藏（带5秒延迟逻辑）
    private val dyBackgroundFlow = MutableStateFlow<DyBackground>(DyBackground.UNDEFINED)

    /**
     * 移除RN Fragment的统一方法
     * @param clearRenderInfo 是否同时清空渲染信息和背景
     */
    private fun removeRNFragment(clearRenderInfo: Boolean, reason: String) {
        // Looks up whatever fragment sits in R.id.kh, so removal does not depend on a callback
        // being registered. The lookup happens before logging so the log records whether a page
        // existed.
        val rnFrag = fragment.childFragmentManager.findFragmentById(R.id.kh)
        pk12Logger.logRemoveRn(
            uuid = rnSyncCallback?.uuid,
            exists = rnFrag != null,
            clearRenderInfo = clearRenderInfo,
            reason = reason,
            renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size,
            hasLastLayout = lastLayoutInfo != null
        )
        logMessage(
            "WatchRNLayoutManager",
            "removeRNFragment: [End] exists=${rnFrag != null}, uuid=${rnSyncCallback?.uuid}, reason=$reason, clearRenderInfo=$clearRenderInfo"
        )
        // commit is asynchronous, so a findFragmentById made right after this can still return the
        // old page until the transaction runs.
        if (rnFrag != null) {
            fragment.childFragmentManager.beginTransaction()
                .remove(rnFrag)
                .commit()
        }
        // Unregisters under the callback's own uuid before the field is cleared. When no page was
        // added, nothing is unregistered.
        rnSyncCallback?.let {
            RNGetSync.unregister(it.uuid)
        }
        // Clearing rnSyncCallback and currentUuid makes every collector drop later events from the
        // old page. The layout and sync collectors check rnSyncCallback, and the gift, chat and
        // room-view collectors compare against currentUuid.
        rnSyncCallback = null
        currentUuid = null
        // With no stored layout, getRenderRectForUid returns null until the next matching layout
        // notification arrives.
        lastLayoutInfo = null
        onRNLayoutActiveChanged?.invoke(false)
        // With clearRenderInfo false, the last render rects and the background stay in place. The
        // only call in this class passes true.
        if (clearRenderInfo) {
            watchRenderInfoDispatcher.updateRenderInfos(emptyList())
            // 清空背景信息
            dyBackgroundFlow.value = DyBackground.NO_BACKGROUND
        }
        // Forgetting the sent values means a page added later receives every requested entry on
        // the first sync emission in which it is present.
        dispatchedSyncVersions.clear()
        RNBizEventDispatcher.postMultiPkState(null)
        // 重置聊天区边距，并重新分发已保存的直播间视图事件
        onAdjustChatAreaMarginTop?.invoke(0.0)
        LiveRoomViewsPersistence.loadEvents()
            .forEach { event -> onLiveRoomViewsChanged?.invoke(event) }
    }

    /**
     * 添加RN Fragment的统一方法
     * @return 新添加的Fragment实例
     */
    private fun addRNFragment(
        rnArg: CompositeLayoutPageArg,
        reason: String
    ): HjRNFragment {
        // Registration and the two uuid fields are set before the add transaction is built. From
        // that point the layout and sync collectors accept this page's uuid, even before the
        // fragment is attached.
        logMessage(
            "WatchRNLayoutManager",
            "addRNFragment: [Start] uuid=${rnArg.uuid}, relateId=${rnArg.relateId}, reason=$reason"
        )
        pk12Logger.logAddRn(
            uuid = rnArg.uuid,
            relateId = rnArg.relateId,
            reason = reason,
            layoutName = rnArg.liveLayoutRnSync.l,
            userSeatCount = rnArg.liveLayoutRnSync.u.size
        )

        // 1. 准备并注册回调
        val callback = RNGetSyncCallbackImpl(rnArg.uuid, rnArg.relateId)
        rnSyncCallback = callback
        currentUuid = rnArg.uuid
        RNGetSync.register(rnArg.uuid, fragment, callback)

        // 2. 创建并添加RN Fragment
        val rnFrag = HjRNFragment.newInstance(
            "CompositeLayoutPage",
            rnArg.pageArgToBundle()
        )
        // Uses add, so the caller must first check that R.id.kh holds no fragment, as
        // observeLiveLayoutRnState does.
        fragment.childFragmentManager.beginTransaction()
            .add(R.id.kh, rnFrag)
            .commit()
        return rnFrag
    }

    /**
     * Maps a missing entry to -1 so that missing and present entries compare as one Long. For
     * example, a missing entry followed by one whose v is 3 gives -1 then 3, which counts as a
     * change.
     */
    private fun syncValueVersion(value: SyncValue?): Long = value?.v ?: -1L

    private fun observeRnLayoutAndArea(
        scope: CoroutineScope,
        isMultiPk12TeamActiveFlow: StateFlow<Boolean>
    ) {
        // 订阅 RN 布局通知 Flow
        scope.launch {
            // combine emits only after both flows have emitted once, then reruns on every new
            // layout and every render-area change. An area change alone therefore re-dispatches
            // the latest layout with the new offset.
            RNNotifyLiveLayout.liveInfoFlow
                .combine(renderAreaHolder.renderAreaState) { layoutInfo, area ->
                    layoutInfo to area
                }
                .collect { (layoutInfo, area) ->
                    // 仅处理当前页面的RN uuid
                    if (rnSyncCallback == null || layoutInfo.uuid != rnSyncCallback?.uuid) {
                        return@collect
                    }
                    // Any area that is not a RoomRenderArea leaves renderRect null, and so the
                    // offset is 0.
                    val roomArea = area as? RoomRenderArea
                    val renderRect = roomArea?.adjustedRect
                    // 仅当 RoomRenderArea 提供有效的 adjustedRect 时使用，否则偏移量为0
                    val offsetX = renderRect?.left ?: 0
                    pk12Logger.logRnLayoutMatched(
                        uuid = layoutInfo.uuid,
                        relateId = layoutInfo.relateId,
                        compositeCount = layoutInfo.compositeInfo?.size ?: 0,
                        liveInfoCount = layoutInfo.liveInfo.size,
                        bgType = layoutInfo.layoutBg?.type,
                        renderArea = renderRect,
                        isSeiActive = isMultiPk12TeamActiveFlow.value,
                        renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size
                    )

                    // lastLayoutInfo, the active flag and renderArea are updated before the
                    // empty-layout check. getRenderRectForUid therefore reads this layout's
                    // liveInfo and offset even when the dispatch below is skipped.
                    lastLayoutInfo = layoutInfo
                    onRNLayoutActiveChanged?.invoke(true)
                    // 转换新坐标结构：Dp（原始值） -> 转换为Px 目标Rect
                    val rnRenderRect = mutableListOf<WatchRenderInfo>()
                    renderArea = renderRect
                    // An empty or null composite list is skipped while the multi-PK flag is on,
                    // which keeps the previous render infos and background. With the flag off, the
                    // empty list is dispatched and replaces them.
                    if (layoutInfo.compositeInfo.isNullOrEmpty() && isMultiPk12TeamActiveFlow.value) {
                        pk12Logger.logEmptyLayoutIgnored(
                            uuid = layoutInfo.uuid,
                            relateId = layoutInfo.relateId,
                            renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size
                        )
                        return@collect
                    }
                    layoutInfo.compositeInfo?.let { compositeList ->
                        for ((index, composite) in compositeList.withIndex()) {
                            // Each edge is converted on its own, and only the x edges take the
                            // offset. For example, x=10, width=100 dp and offsetX 40 give left
                            // dpToPx(10)+40 and right dpToPx(110)+40, while top and bottom use
                            // dpToPx of y and y+height as they are.
                            val rect = composite.livePos?.let { pos ->
                                // 目标Rect = 配置Rect 转为 Px + 偏移量
                                val left = DisplayUtils.dpToPx(pos.x.toFloat()) + offsetX
                                val top = DisplayUtils.dpToPx(pos.y.toFloat())
                                val right = DisplayUtils.dpToPx((pos.x + pos.width).toFloat()) + offsetX
                                val bottom = DisplayUtils.dpToPx((pos.y + pos.height).toFloat())
                                // 返回计算后的 Rect
                                Rect(left, top, right, bottom)
                            } ?: Rect()  // 如果 composite.livePos 是 null，就用空的 Rect
                            // Logs one line per composite on every emission, including re-runs
                            // caused by area changes.
                            logMessage("WatchRNLayoutManager", "observeRnLayoutAndArea: index:$index rect:$rect")

                            // A null sn falls back to an index-based id, for example composite_2
                            // for the third entry. A null uid becomes an empty string and a null
                            // mute becomes false.
                            rnRenderRect.add(
                                WatchRenderInfo(
                                    id = composite.sn ?: "composite_$index",
                                    // 使用RN坐标结构中的 uid
                                    uid = composite.uid ?: "",
                                    index = index,
                                    rect = rect,
                                    // RN模式：统一传false
                                    full = false,
                                    hideVideo = false,
                                    muteAudio = composite.mute ?: false,
                                    mode = "",
                                    dyMediaInfo = DyMediaInfo(
                                        sn = composite.sn.orEmpty(),
                                        pullUrl = composite.pull_url,
                                        encode = null,
                                        relay = DyMediaRelay(usign = composite.usign)
                                    )
                                )
                            )
                        }
                    }
                    // Replaces the dispatcher's whole list in one call, even when every livePos
                    // was null and all rects are empty.
                    watchRenderInfoDispatcher.updateRenderInfos(rnRenderRect)
                    pk12Logger.logRenderInfoDispatched(
                        uuid = layoutInfo.uuid,
                        relateId = layoutInfo.relateId,
                        renderInfoSize = rnRenderRect.size,
                        showWatchCount = rnRenderRect.count { it.showWatch },
                        offsetX = offsetX
                    )

                    // 转换并更新背景
                    dyBackgroundFlow.value = layoutInfo.layoutBg.toBackground(offsetX)
                }
        }
    }

    /**
     * Forwards gift-panel requests only from the page currently attached. Events that arrive with
     * no page, or from an older uuid, are dropped, and a null uid is passed on as an empty string.
     */
    private fun observeShowGiftPanel(scope: CoroutineScope) {
        scope.launch {
            RNBizEventDispatcher.observeGiftPanel().collect { event ->
                val rnPageId = currentUuid
                if (rnPageId == null || event.uuid != rnPageId) {
                    return@collect
                }
                onShowGiftPanel?.invoke(event.uid ?: "")
            }
        }
    }

    /**
     * Uses the same uuid filter as observeShowGiftPanel. top is widened to Double for the
     * callback, and removeRNFragment later resets the margin with 0.0.
     */
    private fun observeAdjustChatAreaMarginTop(scope: CoroutineScope) {
        scope.launch {
            RNBizEventDispatcher.observeChatMarginTop().collect { event ->
                val rnPageId = currentUuid
                if (rnPageId == null || event.uuid != rnPageId) {
                    return@collect
                }
                onAdjustChatAreaMarginTop?.invoke(event.top.toDouble())
            }
        }
    }

    /**
     * On each sync map emission, collects the entries listed in the callback's syncKeys whose v
     * differs from the one last sent for that key. It sends them together in one onNewSync event,
     * and nothing is sent when none changed.
     */
    private fun observeAndDispatchSyncToRn(
        scope: CoroutineScope,
        syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>
    ) {
        // 监听全量的 syncFlow，将相关变更推送给 RN
        scope.launch {
            syncFlow.collect { syncMap ->
                if (rnSyncCallback == null) return@collect

                // Skips the emission when R.id.kh holds no HjRNFragment yet, for example after
                // addRNFragment but before the commit has run. No v is recorded then, so those
                // entries go out on a later emission.
                val hjFrag = fragment.childFragmentManager.findFragmentById(R.id.kh) as? HjRNFragment ?: return@collect

                val changedSyncList = Arguments.createArray()
                var hasChanges = false

                rnSyncCallback?.syncKeys?.forEach { keyOfSyncKey ->
                    val key = SyncKey.KeyOfSyncKey(keyOfSyncKey.key, keyOfSyncKey.id)
                    syncMap[key]?.let { syncValue ->
                        val currentVersion = syncValue.v
                        // A key never sent reads -1. Example: last sent 4 and now 5, so it is sent
                        // and 5 is stored; 5 again is skipped. Because the test is !=, a lower
                        // value also counts as a change.
                        val lastVersion = dispatchedSyncVersions[key] ?: -1L
                        if (currentVersion != lastVersion) {
                            changedSyncList.pushMap(syncValueToMap(syncValue))
                            dispatchedSyncVersions[key] = currentVersion
                            hasChanges = true
                        }
                    }
                }

                if (hasChanges) {
                    hjFrag.sendEvent(
                        "onNewSync",
                        changedSyncList
                    )
                }
            }
        }
    }

    /**
     * Decides when the page exists. layoutRnSyncFlow emits only when the v of liveId's
     * live_layout_rn entry changes, with a missing entry counting as -1. combine reruns the
     * decision whenever that v or the multi-PK flag changes.
     */
    private fun observeLiveLayoutRnState(
        scope: CoroutineScope,
        syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
        liveId: String,
        anchorUid: String,
        isMultiPk12TeamActiveFlow: StateFlow<Boolean>
    ) {
        val layoutRnKey = SyncKey.KeyOfSyncKey("live_layout_rn", liveId)
        val layoutRnSyncFlow = syncFlow
            .map { it[layoutRnKey] }
            .distinctUntilChangedBy(::syncValueVersion)
        scope.launch {
            isMultiPk12TeamActiveFlow
                .combine(layoutRnSyncFlow) { isSeiActive, syncValue ->
                    isSeiActive to syncValue
                }
                .collect { (isSeiActive, syncValue) ->
                    val rnFragExists = fragment.childFragmentManager.findFragmentById(R.id.kh) != null
                    // Logged through logRnState, which prints only when some field differs from
                    // its previous call.
                    pk12Logger.logRnState(
                        liveId = liveId,
                        isSeiActive = isSeiActive,
                        syncExists = syncValue?.exists() == true,
                        syncVersion = syncValueVersion(syncValue),
                        syncDataLength = syncValue?.data?.length() ?: 0,
                        rnFragExists = rnFragExists,
                        renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size,
                        pageId = rnSyncCallback?.uuid
                    )
                    // With the flag on and non-empty data, a page is added only if R.id.kh is
                    // empty. A newer layout sync arriving while a page exists does not replace the
                    // page here; the page receives it through observeAndDispatchSyncToRn if it
                    // requested that key.
                    if (isSeiActive) {
                        if (syncValue?.exists() == true && syncValue.data.length() > 0) {
                            if (!rnFragExists) {
                                val syncObj = JSONUtils.fromJson(LiveLayoutRnSync::class.java, syncValue.data.toString())
                                // Each added page gets a fresh random uuid, and every event filter
                                // in this class compares against it.
                                val newUuid = UUID.randomUUID().toString()
                                val safeArea = fragment.activity?.window?.decorView.computeSafeArea()
                                val rnArg = CompositeLayoutPageArg(
                                    uuid = newUuid,
                                    relateId = liveId,
                                    anchorUid = anchorUid,
                                    liveLayoutRnSync = syncObj,
                                    fromLiving = false,
                                    safeArea = safeArea
                                )
                                addRNFragment(rnArg, "SEI and Sync both active")
                            }
                        } else {
                            // The flag is on but the entry is missing or empty, so this is only
                            // logged. An existing page and its render infos are kept.
                            pk12Logger.logSyncMissingWhileSeiActive(
                                liveId = liveId,
                                rnFragExists = rnFragExists,
                                renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size,
                                pageId = rnSyncCallback?.uuid
                            )
                        }
                    } else if (rnFragExists || watchRenderInfoDispatcher.getRenderInfos().isNotEmpty()) {
                        // With the flag off, the page is removed and the render infos are cleared
                        // if either exists, so a leftover render list is cleared even without a
                        // page. When both are already gone, nothing runs.
                        pk12Logger.logRemoveDecision(
                            liveId = liveId,
                            rnFragExists = rnFragExists,
                            renderInfoSize = watchRenderInfoDispatcher.getRenderInfos().size,
                            pageId = rnSyncCallback?.uuid,
                            reason = "SEI inactive"
                        )
                        removeRNFragment(clearRenderInfo = true, reason = "SEI inactive")
                    }
                }
        }
    }

    /**
     * Forwards each event in the list for the current page. A null list forwards nothing, and
     * other uuids are dropped.
     */
    private fun observeLiveRoomViews(scope: CoroutineScope) {
        scope.launch {
            RNBizEventDispatcher.observeLiveRoomViews().collect { event ->
                val rnPageId = currentUuid
                if (rnPageId == null || event.uuid != rnPageId) return@collect
                event.list?.forEach { viewEvent ->
                    onLiveRoomViewsChanged?.invoke(viewEvent)
                }
            }
        }
    }

    /**
     * Returns the pixel rect of the first liveInfo entry whose seatUid equals uid. It uses the
     * same conversion as the composite rects and the stored renderArea offset. It returns null
     * when there is no stored layout, the list is null, no seat matches or the match has no
     * livePos.
     */
    fun getRenderRectForUid(uid: String): Rect? {
        val layoutInfo = lastLayoutInfo ?: return null
        val liveInfoList = layoutInfo.liveInfo ?: return null
        val targetLiveInfo = liveInfoList.firstOrNull { it?.seatUid == uid } ?: return null
        val livePos = targetLiveInfo.livePos ?: return null
        val offsetX = renderArea?.left ?: 0

        // 使用统一的 Dp 转 Px 逻辑
        val left = DisplayUtils.dpToPx(livePos.x.toFloat()) + offsetX
        val top = DisplayUtils.dpToPx(livePos.y.toFloat())
        val right = DisplayUtils.dpToPx((livePos.x + livePos.width).toFloat()) + offsetX
        val bottom = DisplayUtils.dpToPx((livePos.y + livePos.height).toFloat())

        return Rect(left, top, right, bottom)
    }

    /**
     * 启动RN布局管理器，监听相关事件和数据流
     */
    fun start(
        scope: CoroutineScope,
        syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
        liveId: String,
        anchorUid: String,
        isMultiPk12TeamActiveFlow: StateFlow<Boolean>
    ) {
        // Each observer launches its own coroutine and none waits for another. Launch order only
        // decides which collector subscribes first.
        observeLiveLayoutRnState(scope, syncFlow, liveId, anchorUid, isMultiPk12TeamActiveFlow)
        observeAndDispatchSyncToRn(scope, syncFlow)
        observeRnLayoutAndArea(scope, isMultiPk12TeamActiveFlow)
        observeShowGiftPanel(scope)
        observeAdjustChatAreaMarginTop(scope)
        observeLiveRoomViews(scope)

        // 启动 dyBackgroundFlow 的收集逻辑
        scope.launch {
            // collectLatest cancels a pending 5 s delay when a new value arrives. A background
            // that comes back within 5 s therefore means NO_BACKGROUND is never passed to
            // onDyBackgroundChanged. Because StateFlow skips equal values, a repeated
            // NO_BACKGROUND does not restart the timer.
            dyBackgroundFlow.collectLatest { background ->
                // 如果值为 UNDEFINED 则不处理
                if (background == DyBackground.UNDEFINED) return@collectLatest

                // Any real background is applied at once, with no delay.
                if (background != DyBackground.NO_BACKGROUND) {
                    logMessage("WatchRNLayoutManager", "dyBackgroundFlow: applying background: $background")
                } else {
                    logMessage("WatchRNLayoutManager", "dyBackgroundFlow: [DelayStart] background is NO_BACKGROUND, delaying 5s to clear.")
                    delay(5000)
                    logMessage("WatchRNLayoutManager", "dyBackgroundFlow: [DelayEnd] background cleared after 5s.")
                }

                // If the start scope is cancelled during the delay, the pending clear is never
                // delivered.
                onDyBackgroundChanged(background)
            }
        }
    }
    /**
     * Each manager has its own instance, so the dedup state covers only that manager's lines.
     */
    private class Pk12TraceLogger {
        companion object;

        /**
         * Both last-state strings start null, so the first call to each dedup method always logs.
         */
        private var lastRnState: String? = null
        private var lastLayoutState: String? = null
        private var lastLayoutTime: Long = 0L

        /**
         * Only logRnState and logRnLayoutMatched filter repeats; the other methods log on every
         * call.
         */
        fun logRnState(
            liveId: String,
            isSeiActive: Boolean,
            syncExists: Boolean,
            syncVersion: Long,
            syncDataLength: Int,
            rnFragExists: Boolean,
            renderInfoSize: Int,
            pageId: String?
        ) {
            // Joins all fields into one string. A call identical to the previous one is dropped
            // however much time has passed.
            val state =
                "$liveId|$isSeiActive|$syncExists|$syncVersion|$syncDataLength|$rnFragExists|$renderInfoSize|$pageId"
            if (state == lastRnState) return
            lastRnState = state
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace rnState liveId:$liveId,isSeiActive:$isSeiActive," +
                    "syncExists:$syncExists,syncVersion:$syncVersion,syncDataLength:$syncDataLength," +
                    "rnFragExists:$rnFragExists,renderInfoSize:$renderInfoSize,pageId:${pageId ?: "null"}"
            )
        }

        fun logSyncMissingWhileSeiActive(
            liveId: String,
            rnFragExists: Boolean,
            renderInfoSize: Int,
            pageId: String?
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace syncMissingWhileSeiActive liveId:$liveId,rnFragExists:$rnFragExists," +
                    "renderInfoSize:$renderInfoSize,pageId:${pageId ?: "null"}"
            )
        }

        fun logRemoveDecision(
            liveId: String,
            rnFragExists: Boolean,
            renderInfoSize: Int,
            pageId: String?,
            reason: String
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace removeDecision liveId:$liveId,reason:$reason,rnFragExists:$rnFragExists," +
                    "renderInfoSize:$renderInfoSize,pageId:${pageId ?: "null"}"
            )
        }

        fun logAddRn(
            uuid: String,
            relateId: String,
            reason: String,
            layoutName: String?,
            userSeatCount: Int
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace addRN uuid:$uuid,relateId:$relateId,reason:$reason," +
                    "layoutName:${layoutName ?: "null"},userSeatCount:$userSeatCount"
            )
        }

        fun logRemoveRn(
            uuid: String?,
            exists: Boolean,
            clearRenderInfo: Boolean,
            reason: String,
            renderInfoSize: Int,
            hasLastLayout: Boolean
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace removeRN uuid:${uuid ?: "null"},exists:$exists,clearRenderInfo:$clearRenderInfo," +
                    "reason:$reason,renderInfoSize:$renderInfoSize,hasLastLayout:$hasLastLayout"
            )
        }

        fun logRnLayoutMatched(
            uuid: String,
            relateId: String,
            compositeCount: Int,
            liveInfoCount: Int,
            bgType: String?,
            renderArea: Rect?,
            isSeiActive: Boolean,
            renderInfoSize: Int
        ) {
            val now = SystemClock.elapsedRealtime()
            val state =
                "$uuid|$relateId|$compositeCount|$liveInfoCount|$bgType|$renderArea|$isSeiActive|$renderInfoSize"
            // The same layout string is printed again only after 30 s of elapsedRealtime, and a
            // different string prints at once and restarts the window. Example: identical calls at
            // 0 s, 10 s and 31 s log at 0 s and 31 s.
            if (state == lastLayoutState && now - lastLayoutTime < 30_000) return
            lastLayoutState = state
            lastLayoutTime = now
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace rnLayoutMatched uuid:$uuid,relateId:$relateId," +
                    "compositeCount:$compositeCount,liveInfoCount:$liveInfoCount," +
                    "bgType:${bgType ?: "null"},renderArea:$renderArea," +
                    "isSeiActive:$isSeiActive,renderInfoSize:$renderInfoSize"
            )
        }

        fun logRenderInfoDispatched(
            uuid: String,
            relateId: String,
            renderInfoSize: Int,
            showWatchCount: Int,
            offsetX: Int
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace renderInfoDispatched uuid:$uuid,relateId:$relateId," +
                    "renderInfoSize:$renderInfoSize,showWatchCount:$showWatchCount,offsetX:$offsetX"
            )
        }

        fun logEmptyLayoutIgnored(
            uuid: String,
            relateId: String,
            renderInfoSize: Int
        ) {
            logMessage(
                "WatchRNLayoutManager",
                "PK12Trace emptyLayoutIgnored uuid:$uuid,relateId:$relateId,renderInfoSize:$renderInfoSize"
            )
        }
    }
}

/**
 * 判断本帧是否包含 multi_pk_team_12 且其中 l 非空。
 */
internal fun WatchRNSeiInfo?.hasMultiPkTeamContent(): Boolean {
    // Any null along the chain gives false. A frame whose multi_pk_team_12 is present but whose l
    // is empty returns false here, although isCompositePkActive is true for it.
    val team12 = this?.multi_pk_team_12 ?: return false
    return !team12.l.isNullOrEmpty()
}
