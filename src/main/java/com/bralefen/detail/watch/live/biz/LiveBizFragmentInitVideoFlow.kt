/*
 * Combines the screen-landscape state, the video-is-landscape flag and the video rect, and re-lays
 * out the page whenever any of them changes. collect() suspends until the flows complete or the
 * calling scope is cancelled.
 */
package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
import com.bralefen.detail.watch.live.ScreenLandLisenter
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

/**
 * 横竖屏状态、视频是否横屏及视频区域变化时更新页面布局
 */
internal suspend fun LiveBizFragment.initVideoFlow(screenLandLisenter: ScreenLandLisenter) {

    // combine emits nothing until all three flows have produced a value, then reruns the block
    // with the latest value of each.
    combine(
        screenLandLisenter.getScreenLandState(),
        liveBizViewModel.videoSizeFlag,
        liveBizViewModel.videoRect
    ) { screenLand: Boolean, isLand: Boolean, rect: Rect ->
        getScrollController()?.setScrollEnabled(!screenLand)
        if (screenLand) {
            imageView?.apply {
                visibility = View.GONE
            }
            liveBizViewModel.positionManager.setChatVisible(false)
        } else {
            imageView?.apply {
                visibility = if (isLand) View.VISIBLE else View.GONE
            }
            titleView?.setText(R.string.live_more_room)
            liveBizViewModel.positionManager.setChatVisible(true)
            if (isLand) {
                // 入口放在视频区域底部之上
                val topOffset = resources.getDimensionPixelOffset(R.dimen.more_room_top_offset)
                val bottomMargin = resources.getDimensionPixelOffset(R.dimen.more_room_bottom_margin)
                val params = imageView?.layoutParams as? ViewGroup.MarginLayoutParams
                // Places the entry above the video's bottom edge: rect.bottom 900, topOffset 120
                // and bottomMargin 30 give a topMargin of 750.
                params?.topMargin = rect.bottom - topOffset - bottomMargin
                imageView?.layoutParams = params
            }
        }
        updateMoreLiveEntryVisibility()

        // The bottom bar is shown only when the screen is not landscape.
        bottomManager.post(LiveBottomShowEvent(!screenLand))
        // Keyed on the video flag rather than the screen state, so this runs in either screen
        // orientation.
        if (isLand) {
            setSupportLinkVisible(false)
            liveBizViewModel.setTipSent(false)
        }
    }.collect()
}
