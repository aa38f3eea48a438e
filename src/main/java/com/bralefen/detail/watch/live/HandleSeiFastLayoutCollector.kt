/*
 * Positions the live widget from SEI video positions, but only while composite PK is active and a
 * position is present. The layout size in px, including extra height, and the status bar inset are
 * converted to dp. These are mapped to an absolute rect, which is applied at once without
 * animation.
 */
package com.bralefen.detail.watch.live

import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.engine.logfile.logMessage
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.FlowCollector

internal class HandleSeiFastLayoutCollector(
    private val fragment: LiveVideoFragment,
    private val layout: FrameLayout
) : FlowCollector<LiveLayoutRnSync.VideoPos?> {
    override suspend fun emit(value: LiveLayoutRnSync.VideoPos?) {
        if (fragment.compositePkActiveFlow.value && value != null) {
            // Returns silently when there is no render surface or live widget yet.
            var renderSurface =
                fragment.renderSurface ?: return
            var liveWidget = fragment.liveWidget ?: return
            val viewWidth = layout.width
            // A height of 0 becomes null, which makes the size check below skip the update. For
            // example, a height of 1000 with extraHeight 120 gives 1120.
            var viewHeight = layout.height.takeIf { it > 0 } ?: null
            viewHeight?.let {
                viewHeight = it + fragment.extraHeight
            }
            if (viewWidth > 0 && (viewHeight ?: 0) > 0) {
                // Window insets are read first, and DisplayUtils is used when the view has no root
                // insets.
                val statusBarHeight =
                    ViewCompat.getRootWindowInsets(layout)
                        ?.getInsets(WindowInsetsCompat.Type.statusBars())
                        ?.top
                        ?: DisplayUtils.getStatusBarHeight(layout.getContext())
                val absoluteRect = fragment.calculateSeiAbsoluteRect(
                    value,
                    DisplayUtils.pxToDp(viewWidth.toFloat()),
                    DisplayUtils.pxToDp((viewHeight ?: 0).toFloat()),
                    DisplayUtils.pxToDp(statusBarHeight.toFloat())
                )
                logMessage(
                    "LiveVideoFragment",
                    "handelSeiFastLayout absoluteRect:$absoluteRect"
                )
                // With oldRect null and enableAnim false, the rect is applied directly, not
                // animated from the previous one.
                fragment.applyLayout(
                    layout = absoluteRect,
                    oldRect = null,
                    liveWidget = liveWidget,
                    targetScreenSurface = renderSurface,
                    enableAnim = false
                )
            }
        }
    }
}
