/*
 * Keeps at most one HomeFloatingView in a given RelativeLayout in step with incoming
 * FloatingDataInfo. The view is removed when the data is null or the chat info held by
 * FloatingDataManager has expired. One is added on a show action only when the layout has no
 * children. Otherwise the existing view is updated on show, or removed on close. One shared
 * instance is exposed through getInstance.
 */
package com.bralefen.home.manager

import android.widget.RelativeLayout
import com.bralefen.home.view.HomeFloatingView

/**
 * 主要作用是更新指定悬浮框的数据
 */
class SixinFloatingManager {

    companion object {
        @JvmStatic
        val getInstance = SixinFloatingManager()
    }

    fun updateFloatingView(root: RelativeLayout, floatingData: FloatingDataInfo?) {
        // Expiry is checked against FloatingDataManager's own chatInfo, not the passed
        // floatingData, so valid data is still cleared when that chat info has expired.
        if (floatingData == null || !FloatingDataManager.getInstance().isNotExpired(FloatingDataManager.getInstance().chatInfo)) {
            // 清除会话float窗口（该窗口要么都由新出现，要么都由隐藏，只会有一个）
            for (i in root.childCount - 1 downTo 0) {
                val child = root.getChildAt(i)

                // Only HomeFloatingView children are removed and other children stay. The loop
                // runs from the last index down, so a removal never shifts a child that is still
                // to be visited.
                if (child is HomeFloatingView) {
                    root.removeView(child)
                }
            }
        } else {
            // Nothing is added or changed when the layout has children but the first one is not a
            // HomeFloatingView.
            if (root.childCount <= 0) {
                // 还没有悬浮框，新增
                if (floatingData.action != null &&
                        floatingData.action == FloatingDataInfo.getActionShow()) {
                    val floating = HomeFloatingView(root.context)
                    floating.dragEnabled = false
                    root.addView(floating)

                    floating.setData(floatingData, floating.sixinType)
                }
            } else if (root.getChildAt(0) is HomeFloatingView) {
                // 只新建一个，直接修改类型
                val floating = root.getChildAt(0) as HomeFloatingView
                // A close action removes the view only if its current data has the same id, so a
                // close for another id leaves the shown view in place.
                if (floatingData.action == FloatingDataInfo.getActionClose()) {
                    // 清除飘窗关闭会话飘窗
                    val currentData = floating.floatingData

                    if (currentData?.id == floatingData.id) {
                        root.removeView(floating)
                    }
                } else if (floatingData.action == FloatingDataInfo.getActionShow()) {
                    floating.setData(floatingData, floating.sixinType)
                }

            }
        }

    }

}
