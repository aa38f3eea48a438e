/*
 * Adds, updates or removes a single HomeFloatingView inside a RelativeLayout host, driven by a
 * FloatingDataInfo. Only the host's first child is inspected.
 */
package com.bralefen.home.manager

import android.widget.RelativeLayout

import com.bralefen.home.view.HomeFloatingView

class HomeFloatingManager {
    companion object {
        private var tag = HomeFloatingManager.Companion

        private val instance =
            HomeFloatingManager()

        fun getInstance(): HomeFloatingManager {
            return instance
        }
    }

    fun updateFloatingView(root: RelativeLayout, floatingDataInfo: FloatingDataInfo?) {
        // Expiry is checked against the manager's stored floatingInfo, not the argument. Whenever
        // that stored config is missing or expired, the host is emptied whatever the argument is.
        if (floatingDataInfo == null || !FloatingDataManager.getInstance().isNotExpired(FloatingDataManager.getInstance().floatingInfo)) {
            root.removeAllViews()
            return
        }

        if (root.childCount > 0) { // 针对当前view进行更新，或者移除
            val view = root.getChildAt(0)
            if (view is HomeFloatingView) {
                // Close removes the view only when the ids match. A close for another id, or any
                // action other than show or close, leaves the view as it is.
                if (floatingDataInfo.action == FloatingDataInfo.getActionClose() && view.floatingData?.id == floatingDataInfo.id) {
                    root.removeAllViews()
                } else if (floatingDataInfo.action == FloatingDataInfo.getActionShow()) {
                    view.setData(floatingDataInfo, view.homeType)
                }
            }
        } else {
            // With no existing child, a close action does nothing, because there is nothing to
            // remove.
            if (floatingDataInfo.action == FloatingDataInfo.getActionShow()) { // 只support show，当前无view，且action是show，则添加
                val homeFloatingView =
                    HomeFloatingView(
                        root.context
                    )
                root.addView(homeFloatingView)
                homeFloatingView.setData(floatingDataInfo, homeFloatingView.homeType)
            }
        }
    }

}
