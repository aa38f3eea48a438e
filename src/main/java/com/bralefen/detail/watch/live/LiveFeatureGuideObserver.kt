/*
 * Feeds the live feature guide coordinator a snapshot of room, paging, layout, screen-clear and
 * video-area state while the host lifecycle is resumed. The public entry point runs inside
 * repeatOnLifecycle. It launches the snapshot combiner and, when a gesture dispatcher is given,
 * gesture collection. On leaving RESUMED both are cancelled and the coordinator's snapshot is
 * cleared. The internal combiner merges eleven flows and builds one LiveFeatureGuideSnapshot per
 * change, passing each to the coordinator in order.
 */
package com.bralefen.detail.watch.live

import com.bralefen.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.LiveGlobalStateManager
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScalePolicy
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideArea
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePageProvider
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideSnapshot
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.proom.ProomStateGetter
import kotlinx.coroutines.flow.combineTransform
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

internal suspend fun observeLiveFeatureGuide(
    provider: LiveFeatureGuidePageProvider,
    fragment: LiveWatchContainerFragment,
    coordinator: LiveFeatureGuideCoordinator,
) {
    // Nothing is emitted until every one of the eleven sources has produced a value. After that,
    // any single source change rebuilds the whole snapshot from the latest value of each.
    combineTransform(
        provider.pageCountFlow,
        provider.currentPageFlow,
        provider.pageChangesFlow,
        fragment.liveWatchViewModel.feedFlow,
        fragment.liveWatchViewModel.containerState,
        fragment.liveWatchViewModel.businessState,
        fragment.liveWatchViewModel.simplePreview,
        fragment.liveWatchViewModel.scalePolicy,
        fragment.compositePkActiveState(),
        LiveGlobalStateManager.getState(),
        fragment.renderAreaHolder.renderAreaState,
    ) { values ->
        val pageCount = values[0] as Int
        // A value of 0 from currentPageFlow is what marks scrolling as idle; any other value
        // reports a scroll in progress.
        val page = values[1] as Int
        val pageChanges = values[2] as Int
        val currentLiveFeed = values[3] as? LiveFeed
        val containerState = values[4] as LiveWatchContainerState
        val businessState = values[5] as BusinessState
        // The selected flag needs both conditions: the pageCountFlow value must equal
        // fragment.position, and simplePreview must be false.
        val isShowingWithSameLive = values[6] as Boolean
        val scalePolicy = values[7] as LiveVideoScalePolicy
        // 直接读取当前值，不使用组合数组中的第 8 项
        val dynamicIslandsOpen = fragment.compositePkActiveState().value
        val clearState = values[9] as LiveClearState
        val renderArea = values[10] as? RoomRenderArea
        // The video area stays null when there is no render area, or when its adjusted rect has
        // zero or negative width or height. For example, a rect 0 wide yields null.
        val targetArea = renderArea?.adjustedRect
            ?.takeIf { it.width() > 0 && it.height() > 0 }
            ?.let { rect ->
                LiveFeatureGuideArea(
                    left = rect.left,
                    top = rect.top,
                    right = rect.right,
                    bottom = rect.bottom,
                )
            }
        // If no LiveBizFragment is found under R.id.Jz, canClearScreen becomes false, because a
        // null result does not equal false.
        val bizFragment = fragment.childFragmentManager.findFragmentById(R.id.Jz) as? LiveBizFragment
        emit(
            LiveFeatureGuideSnapshot(
                roomId = currentLiveFeed?.relateid.orEmpty(),
                isSelected = pageCount == fragment.position && !isShowingWithSameLive,
                isScrollIdle = page == 0,
                isContainerVisible = containerState == LiveWatchContainerState.VISIBLE,
                isBusinessReady = businessState == BusinessState.NORMAL,
                isAnchor = ProomStateGetter.isStartingLive(),
                isPrivate = currentLiveFeed?.isPrivacy() == true,
                isMeta = currentLiveFeed?.isMeta() == true,
                isLandscape = fragment.isLandscape(),
                isFinished = fragment.liveWatchViewModel.isFinished(),
                isPublicRoom = currentLiveFeed?.isPRoom == true,
                isAudioMode = currentLiveFeed?.isAudioMode() == true,
                isPk = currentLiveFeed?.hasPk() == true || dynamicIslandsOpen,
                distinctLiveRoomCount = pageChanges,
                canClearScreen = bizFragment?.isDisableFeatureEnabled() == false,
                isClearScreen = clearState.clear,
                zoomPolicyEnabled = scalePolicy.enabled,
                zoomMaxScale = scalePolicy.maxScale,
                videoArea = targetArea,
            ),
        )
    }.collect { snapshot ->
        updateSnapshot(coordinator, snapshot)
    }
}

/**
 * Each snapshot is handed to the coordinator in emission order. The next one is not collected
 * until onSnapshot returns.
 */
private suspend fun updateSnapshot(coordinator: LiveFeatureGuideCoordinator, snapshot: LiveFeatureGuideSnapshot) {
    coordinator.onSnapshot(snapshot)
}

// RESUMED 期间启动引导页收集与引导手势收集。
suspend fun observeLiveFeatureGuide(
    lifecycle: Lifecycle,
    dispatcher: LiveGestureDispatcher?,
    coordinator: LiveFeatureGuideCoordinator,
    provider: LiveFeatureGuidePageProvider,
    fragment: LiveWatchContainerFragment
) {
    // The block is cancelled whenever the lifecycle drops below RESUMED and starts fresh on the
    // next resume, so both collectors restart each time.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        try {
            launch { observeLiveFeatureGuide(provider, fragment, coordinator) }
            if (dispatcher != null) {
                launch {
                    // Gesture collection runs only when a dispatcher exists. Snapshots are still
                    // collected without one.
                    LiveFeatureGuideGestures.collect(dispatcher, coordinator)
                }
            }
            // Keeps the block suspended until the lifecycle leaves RESUMED, so the finally step
            // runs only on that cancellation.
            awaitCancellation()
        } finally {
            // Clearing on every pause means the coordinator holds no snapshot from the previous
            // resumed period.
            coordinator.onSnapshotCleared()
        }
    }
}
