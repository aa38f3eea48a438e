/*
 * Converts a layout pushed from RN into pixel-space AnchorRenderInfo entries and passes the whole
 * list, self included, to one AnchorWidgetManager. The manager does all widget diffing, and
 * destruction is forwarded to it as well.
 */
package com.bralefen.live.compositelayout

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.widget.LiveWidget

class AnchorCompositeLayoutImpl(
    private val activity: Activity,
    private val targetScreenSurface: TargetScreenSurface,
    private val rootView: FrameLayout,
    private val anchorWidgetProvider: () -> LiveWidget?,
    private val currentMainRect: (() -> Rect)?
) : AnchorCompositeLayoutHandler {

    companion object;

    private val widgetManager = AnchorWidgetManager(
        activity,
        targetScreenSurface,
        rootView,
        anchorWidgetProvider,
        currentMainRect
    )

    override fun handleLiveLayoutInfo(layoutInfo: LiveLayoutLiveInfo) {
        // 1. Map all items (including self)
        val allInfos = layoutInfo.liveInfo.mapNotNull { dyLiveInfo ->
            dyLiveInfo?.let {
                // Each edge is converted from dp on its own, with right and bottom taken from
                // x+width and y+height, so x=10, width=100 gives edges converted from 10 and 110
                // dp rather than a converted width.
                val left = DisplayUtils.dpToPx(it.livePos.x.toFloat())
                val top = DisplayUtils.dpToPx(it.livePos.y.toFloat())
                val right = DisplayUtils.dpToPx((it.livePos.x + it.livePos.width).toFloat())
                val bottom = DisplayUtils.dpToPx((it.livePos.y + it.livePos.height).toFloat())
                val rect = Rect(left, top, right, bottom)
                
                // Use position from RN as zOrderIndex (ensure it's Int)
                AnchorRenderInfo(it.seatUid, rect, it.position.toInt(), muteAudio = it.mute)
            }
        }

        // Null entries were dropped by mapNotNull, so an empty or all-null list still reaches the
        // manager, which then restores self to full screen and removes every guest.
        widgetManager.onRenderInfoChanged(allInfos)
    }

    override fun onDestroy(restoreSelf: Boolean) {
        widgetManager.cleanup(restoreSelf)
    }


}
