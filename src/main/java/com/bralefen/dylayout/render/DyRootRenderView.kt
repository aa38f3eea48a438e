/*
 * Lays out the root of a dynamic layout. updateLayout resets the root's layout bean and recomputes
 * its top from the setting bean. createLayoutParams shifts a zero left edge by the global
 * horizontal offset before the base class builds the params.
 */
package com.bralefen.dylayout.render

import android.widget.FrameLayout
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.beans.DyLayoutBean
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.dylayout.virtual.views.DyView

class DyRootRenderView(
    dyContext: DyContext,
    dyView: DyRootView, parentView: DyView?
) : DyRenderView<DyRootView>(dyContext, dyView, parentView) {
    private val tag = "DyRootRenderView"

    override fun updateLayout() {
        dyView.layoutBean?.run {
            reset()
            // Top is 0 when layoutToTop is set. Otherwise, canvasMargin "1" uses
            // DyManager.canvasMarginTop(), and any other value adds DyManager.topOffset() to the
            // top value that reset() leaves.
            top = if (dyView.getSettingBean()?.layoutToTop == true) {
                0
            } else {
                val isBangScreen = dyView.getSettingBean()?.canvasMargin =="1"
                if(isBangScreen){
                    DyManager.canvasMarginTop()
                }else{
                    DyManager.topOffset() + top
                }

            }
            val lp = createLayoutParams(this, parentView)
            renderView?.layoutParams = lp
        }
    }

    override fun createLayoutParams(
        layoutBean: DyLayoutBean,
        parentView: DyView?
    ): FrameLayout.LayoutParams {
        // Only a zero left is replaced, and the bean is changed in place. With offsetX 24, left 0
        // becomes 24, while left 10 stays 10.
        if (DyUtils.getOffsetX() != 0 && layoutBean.left == 0) {
            layoutBean.left = DyUtils.getOffsetX()
        }
        return super.createLayoutParams(layoutBean, parentView)
    }
}
