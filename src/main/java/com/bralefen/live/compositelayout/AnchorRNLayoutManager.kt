/*
 * Shows and removes a React Native composite-layout page for the anchor's live room, driven by
 * sync values. processSyncValues is the entry point. A live-layout sync for the current live id
 * adds the RN fragment when data exists and none is shown, and removes it and resets state when
 * the data is gone. A link-room sync reports stream resolution changes. handleLiveLayoutInfo
 * accepts layout info tagged with the current pageId and updates the background, mute state and
 * layout handler from it. dispatchSyncData forwards changed sync values to the page. Dispatcher
 * events are collected only while the fragment is STARTED and are filtered by pageId.
 */
package com.bralefen.live.compositelayout

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Arguments
import com.bralefen.R
import com.bralefen.base.rn.HjRNFragment
import com.bralefen.base.rn.calculator.RNGetSync
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.pages.CompositeLayoutPageArg
import com.bralefen.base.rn.pages.computeSafeArea
import com.bralefen.base.rn.pages.pageArgToBundle
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import com.bralefen.bean.livelayoutrn.simpleStr
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.toBackground
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsPersistence
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.sync.RNGetSyncCallbackImpl
import com.bralefen.live.sync.collectSyncValues
import com.bralefen.live.sync.syncValueToMap
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.widget.LiveWidget
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.SyncValue
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AnchorRNLayoutManager(
    private val fragment: Fragment,
    private val liveIdProvider: () -> String?,
    private val anchorUidProvider: () -> String,
    private val rnContainerId: Int,
    private val rootViewProvider: () -> View?,
    private val targetScreenSurfaceProvider: () -> TargetScreenSurface?,
    private val anchorWidgetProvider: () -> LiveWidget?,
    private val onDyBackgroundChanged: (DyBackground) -> Unit,
    private val onLiveRoomViewsChanged: (LiveRoomViewsEvent) -> Unit,
    private val onChatAreaMarginTopChanged: (Double) -> Unit,
    private val onResolutionChanged: (FpsInfo) -> Unit,
    private val onMuteStateChanged: (Boolean) -> Unit,
    private val onRnLayoutActive: (Boolean) -> Unit
) {
    companion object {
        private const val TAG = "AnchorRNLayoutManager"
    }

    /**
     * Created only by addRNFragment and cleared by removeRNFragment or releaseHandler;
     * handleLiveLayoutInfo ignores all input while it is null.
     */
    private var layoutHandler: AnchorCompositeLayoutHandler? = null
    /**
     * Read once, on first use in handleLiveLayoutInfo, so a later change of the logged-in user is
     * not picked up.
     */
    private val currentUid by lazy { fetchCurrentUid() }
    private var rnFragment: HjRNFragment? = null
    /**
     * UUID of the current RN page; removeRNFragment does not reset it, so it keeps the last page's
     * id until the next addRNFragment.
     */
    private var pageId: String? = null
    private var syncCallback: RNGetSyncCallbackImpl? = null
    private var syncVersion: Long = 0L
    /**
     * Last reported stream setting, used so that an identical FpsInfo is not reported twice.
     */
    private var streamSetting: FpsInfo? = null
    /**
     * Null until a seat with a mute value is seen, so the first non-null value is always reported.
     */
    private var muteState: Boolean? = null
    private var liveLayoutInfo: LiveLayoutLiveInfo? = null

    /**
     * Starts as UNDEFINED, which the collector skips; StateFlow does not re-emit an equal value,
     * so an unchanged background is not delivered again.
     */
    private val dyBackgroundFlow = MutableStateFlow<DyBackground>(DyBackground.UNDEFINED)

    init {
        // 只在 STARTED 时收集事件，确保生命周期安全
        fragment.lifecycleScope.launch {
            // The inner launches are cancelled when the lifecycle drops below STARTED and
            // restarted on return; the StateFlow then replays its current background.
            fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // DyBackground
                launch {
                    dyBackgroundFlow.collect {
                        if (it != DyBackground.UNDEFINED) {
                            onDyBackgroundChanged(it)
                        }
                    }
                }

                // LiveRoomViewsEvent
                launch {
                    RNBizEventDispatcher.observeLiveRoomViews()
                        .collect { event ->
                            if (TextUtils.equals(event.uuid, pageId)) {
                                event.list?.forEach { onLiveRoomViewsChanged(it) }
                            }
                        }
                }

                // RnAdjustChatAreaMarginTopEvent
                launch {
                    RNBizEventDispatcher.observeChatMarginTop()
                        .collect { event ->
                            if (TextUtils.equals(event.uuid, pageId)) {
                                onChatAreaMarginTopChanged(event.top)
                            }
                        }
                }
            }
        }
    }

    /**
     * 添加并展示 RN Fragment。
     */
    private fun addRNFragment(liveLayoutRnSync: LiveLayoutRnSync, liveId: String) {
        // A fresh id per page serves as pageId, the RNGetSync registration key and the page
        // argument.
        val uuid = UUID.randomUUID().toString()
        logMessage(TAG, "addRNFragment: pageId:$uuid, liveId:$liveId")

        val anchorUid = anchorUidProvider()
        val callback = RNGetSyncCallbackImpl(uuid, liveId)
        syncCallback = callback
        // The sync callback is registered before the fragment exists, so it is in place when the
        // page starts.
        RNGetSync.register(uuid, fragment, callback)

        val activity = fragment.activity
        val decorView = activity?.window?.decorView
        val safeArea = decorView.computeSafeArea().copy(top = 0)

        val pageArg = CompositeLayoutPageArg(
            uuid = uuid,
            relateId = liveId,
            anchorUid = anchorUid,
            liveLayoutRnSync = liveLayoutRnSync,
            fromLiving = true,
            safeArea = safeArea
        )
        // pageId is set before the commit so that events from the new page already match the
        // filters in init.
        pageId = uuid
        val hjFragment = HjRNFragment.newInstance("CompositeLayoutPage", pageArg.pageArgToBundle())
        // commit() is asynchronous, which is why rnFragment is stored directly instead of relying
        // on findFragmentById.
        fragment.childFragmentManager.beginTransaction()
            .add(rnContainerId, hjFragment, "RNFrag")
            .commit()
        rnFragment = hjFragment
        onRnLayoutActive(true)

        // 初始化布局处理器
        val surface = targetScreenSurfaceProvider()
        val rootView = rootViewProvider()
        // If the surface or root view is missing here, no handler is created, and layout info is
        // ignored for this page.
        if (layoutHandler == null && surface != null && rootView != null) {
            layoutHandler = AnchorCompositeLayoutImpl(
                activity = fragment.requireActivity(),
                targetScreenSurface = surface,
                rootView = rootView.findViewById<FrameLayout>(R.id.animation_container),
                anchorWidgetProvider = anchorWidgetProvider,
                currentMainRect = { createViewBounds(rootView) }
            )
        }
    }

    private fun createViewBounds(view: View): Rect {
        return Rect(0, 0, view.width, view.height)
    }

    private fun describeDyLiveInfo(info: LiveLayoutLiveInfo.DyLiveInfo?): CharSequence {
        return info?.simpleStr() ?: ""
    }

    private fun fetchCurrentUid(): String = UserUtilsLite.getUserId()

    private fun processLinkRoomSync(linkRoomValue: SyncValue?) {
        // 仅处理有效数据
        if (linkRoomValue == null || !linkRoomValue.exists()) {
            return
        }
        val anchorUid = anchorUidProvider()
        // Link-room data is used only after layout info has arrived, because it is matched against
        // the anchor's seat.
        val currentLayoutInfo = liveLayoutInfo ?: return
        val liveInfoList = (currentLayoutInfo.liveInfo ?: return)
        val anchorInfo = liveInfoList.firstOrNull { it?.seatUid == anchorUid }
        if (anchorInfo == null) {
            return
        }

        val anchorLinkRoomId = anchorInfo.link_room_id
        // The sync must belong to the link room recorded on the anchor's seat; other rooms are
        // ignored.
        if (anchorLinkRoomId == null || !linkRoomValue.sameSync(anchorLinkRoomId)) {
            return
        }

        // 确实是 link_room 的信息
        val multiLinkBean = JSONUtils.fromJson(MultiLinkBean::class.java, linkRoomValue.data.toString()) ?: return
        // Takes the stream setting of the member whose uid equals the anchor uid; no such member
        // means nothing is reported.
        val stream = multiLinkBean.members?.firstOrNull { it != null && TextUtils.equals(it.uid, anchorUid) }?.setting ?: return
        val fpsInfo = stream.stream_setting
        if (fpsInfo?.isValid == true) {
            // An invalid or missing FpsInfo is skipped without touching the stored streamSetting.
            if (fpsInfo.sameFpsInfo(streamSetting)) {
                return
            }
            streamSetting = fpsInfo
            onResolutionChanged(fpsInfo)
        }
    }

    private fun processLiveLayoutRnSync(liveLayoutRnValue: SyncValue?) {
        // 只处理当前 liveId 发来的信息
        val liveId = liveIdProvider() ?: return

        // Example: with liveId "A", a sync for "B" is dropped here and never removes or adds a
        // page.
        if (liveLayoutRnValue == null || !liveLayoutRnValue.sameSync(liveId)) {
            return
        }

        val isRNExists = liveLayoutRnValue.exists()
        // Both checks are used because the commit is asynchronous and the container may hold a
        // fragment that rnFragment does not reference.
        val currentRNExists = rnFragment != null || hasRNFragment()

        if (isRNExists) {
            // --- 有信息 sync，需要展示或者更新布局 ---
            val liveLayoutRnSync = JSONUtils.fromJson(LiveLayoutRnSync::class.java, liveLayoutRnValue.data.toString())
                ?: return // 数据解析失败
            // RN 已经加载，忽略更新
            if (currentRNExists) {
                // While a page is shown, later layout syncs are ignored here; only a removal sync
                // changes it.
                return
            }

            // RN 布局未加载，添加 RN 并初始化布局
            logMessage(TAG, "processLiveLayoutRnSync: [Start] new sync detected, adding RN. v=${liveLayoutRnValue.v}")
            addRNFragment(liveLayoutRnSync, liveId)
            syncVersion = liveLayoutRnValue.v
        } else {
            // --- 无信息，需要清理 RN ---
            // 当 RN 存在时，才打印日志，避免启动时传入的空 sync 造成困惑
            if (currentRNExists) {
                logMessage(TAG, "processLiveLayoutRnSync: [End] sync removed, removing RN.")
            }
            // Runs even when no page exists, so each empty sync resets state and replays the
            // persisted events.
            removeRNFragment()
        }
    }

    private fun removeRNFragment() {
        logMessage(TAG, "removeRNFragment: pageId:${pageId}")
        // 移除 RN Fragment
        val existing = rnFragment ?: fragment.childFragmentManager.findFragmentById(rnContainerId)
        if (existing != null) {
            fragment.childFragmentManager.beginTransaction().remove(existing).commit()
            val id = pageId
            // Unregistration happens only when a fragment was found to remove.
            if (id != null && !TextUtils.isEmpty(id)) {
                RNGetSync.unregister(id)
            }
        }

        // 清理布局处理器
        layoutHandler?.let {
            // restoreSelf = true here: the anchor's own picture goes back to full screen, which
            // releaseHandler leaves as it is.
            it.onDestroy(restoreSelf = true)
            layoutHandler = null
        }

        // 清理状态
        syncVersion = 0L
        rnFragment = null
        onRnLayoutActive(false)
        syncCallback = null
        liveLayoutInfo = null
        // NO_BACKGROUND differs from UNDEFINED, so the collector delivers it and the background is
        // reset.
        dyBackgroundFlow.value = DyBackground.NO_BACKGROUND
        onChatAreaMarginTopChanged(0.0)

        // 历史消息补发
        val allHistoryEvents = LiveRoomViewsPersistence.loadEvents()
        allHistoryEvents.forEach { event ->
            onLiveRoomViewsChanged(event)
        }
    }

    /**
     * 在子 Fragment 容器中检测是否已存在 RN Fragment。
     */
    private fun hasRNFragment(): Boolean = fragment.childFragmentManager.findFragmentById(rnContainerId) != null


    fun dispatchSyncData(syncData: MultiSyncData) {
        // Without a callback there is no registered page, so nothing is collected.
        val callback = syncCallback ?: return
        val changedValues = collectSyncValues(syncData, callback)
        if (changedValues.isEmpty()) {
            return
        }
        val rnArray = Arguments.createArray()
        // When rnFragment is null the empty array is dropped and no event is sent.
        rnFragment?.let { rn ->
            changedValues.forEach { value ->
                val map = syncValueToMap(value)
                rnArray.pushMap(map)
            }
            rn.sendEvent("onNewSync", rnArray)
        }
    }

    /**
     * Converts the seat's dp box to pixels with DisplayUtils.dpToPx. Example: x=10, y=20,
     * width=100, height=50 gives dp edges left 10, top 20, right 110, bottom 70. It returns null
     * if there is no layout info, no seat for the uid or no position.
     */
    fun getMemberRect2(uid: String): Rect? {
        val liveInfoList = liveLayoutInfo?.liveInfo ?: return null
        val liveInfo = liveInfoList.firstOrNull { it?.seatUid == uid } ?: return null
        val livePos = liveInfo.livePos ?: return null
        val rect = Rect(
            DisplayUtils.dpToPx(livePos.x.toFloat()),
            DisplayUtils.dpToPx(livePos.y.toFloat()),
            DisplayUtils.dpToPx((livePos.x + livePos.width).toFloat()),
            DisplayUtils.dpToPx((livePos.y + livePos.height).toFloat())
        )
        return rect
    }

    fun handleLiveLayoutInfo(liveLayoutLiveInfo: LiveLayoutLiveInfo) {
        val handler = layoutHandler
        val rnUUID = pageId
        // 检查是否是属于当前 layout 的信息
        if (handler == null || !TextUtils.equals(liveLayoutLiveInfo.uuid, rnUUID)) {
            return
        }
        // 首次收到布局磁贴应用信息的日志
        if (this.liveLayoutInfo == null) {
            logMessage(TAG, "handleLiveLayoutInfo: [FirstLayout] received, members size=${liveLayoutLiveInfo.liveInfo.size}")
        }

        val liveInfo = liveLayoutLiveInfo.liveInfo
        logMessage(TAG, "handleLiveLayoutInfo:${liveInfo.joinToString { describeDyLiveInfo(it) }}")
        liveLayoutInfo = liveLayoutLiveInfo
        dyBackgroundFlow.value = liveLayoutLiveInfo.layoutBg.toBackground()

        // 记录静音状态
        liveLayoutLiveInfo.liveInfo.firstOrNull { it?.seatUid == currentUid }
            ?.let { // 是否在连麦间
                // Example: null to true is reported; a later true is skipped; a seat with null
                // mute never changes the state.
                if (it.mute != null && it.mute != muteState) {
                    muteState = it.mute
                    onMuteStateChanged(it.mute!!)
                }
            }

        // 内部更新布局
        layoutHandler?.handleLiveLayoutInfo(liveLayoutLiveInfo)

        // Link-room data may have arrived before any layout info and been dropped, so the cached
        // value is checked again now that a seat list exists.
        processLinkRoomSync(MultiSyncPull.instance.getSyncCacheByKey("link_room"))
    }

    fun hasLayoutInfo(): Boolean = liveLayoutInfo != null

    /**
     * Drops only the handler without restoring the anchor's picture; the RN page and state stay.
     * Since handlers are created only in addRNFragment, layout info is ignored until the page is
     * removed and added again.
     */
    fun releaseHandler() {
        layoutHandler?.onDestroy(restoreSelf = false)
        layoutHandler = null
    }

    /**
     * The layout sync is handled first. After a fresh add, liveLayoutInfo is still null, so the
     * link-room step returns early until handleLiveLayoutInfo runs it again.
     */
    fun processSyncValues(liveLayoutRnValue: SyncValue?, linkRoomValue: SyncValue?) {
        processLiveLayoutRnSync(liveLayoutRnValue)
        processLinkRoomSync(linkRoomValue)
    }
}
