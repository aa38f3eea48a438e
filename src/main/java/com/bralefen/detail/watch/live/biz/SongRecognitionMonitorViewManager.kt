/*
 * Creates at most one SongRecognitionMonitorView, adds it near the top of a parent container and
 * starts it, then stops and detaches it on release. attachTo does nothing while a view is held, so
 * release must run before a new attach can take effect.
 */
package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.live.SongRecognitionMonitorView

/**
 * Android 侧识歌组件 View 生命周期管理。
 */
class SongRecognitionMonitorViewManager {
    private var monitorView: SongRecognitionMonitorView? = null

    fun attachTo(context: Context?, parent: ViewGroup?) {
        try {
            if (monitorView != null) return
            if (context == null) return
            if (parent == null) return

            val view = SongRecognitionMonitorView(context)
            view.id = View.generateViewId()
            monitorView = view

            val marginPx = DisplayUtils.dp2px(8f)
            // These params are FrameLayout params: full width, content height, 8dp side margins
            // and 96dp below the top.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.TOP
            params.setMargins(marginPx, DisplayUtils.dp2px(96f), marginPx, 0)
            parent.addView(view, params)
            view.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
        monitorView?.stop()
        (monitorView?.parent as? ViewGroup)?.removeView(monitorView)
        monitorView = null
    }
}
