package com.bralefen.guard.dialog.holder

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener

/**
 * The hall's image page: the tab's background with the seat holder's picture and name over it
 * (an empty seat shows the background only). Scrolls only when the host enables it.
 */
class VirtualHallView(context: Context) : ScrollView(context) {

    private var guardListener: VirtualGuardListener? = null
    private var routeListener: H5RouteListener? = null
    private var scrollEnabled = false
    private val bgImage = ImageView(context).apply { adjustViewBounds = true }
    private val holderImage = ImageView(context).apply { adjustViewBounds = true }
    private val nameText = TextView(context)

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bgImage, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(holderImage, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(nameText)
        })
    }

    fun setGuardInsideListener(listener: VirtualGuardListener?) {
        guardListener = listener
    }

    fun setRouteInsideListener(listener: H5RouteListener?) {
        routeListener = listener
    }

    fun enableScroll(enable: Boolean) {
        scrollEnabled = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?) = scrollEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent?) = scrollEnabled && super.onTouchEvent(ev)

    fun bindData(live: Boolean, data: TabItem, occupierId: String?, goods: List<String>?) {
        (data.background ?: data.icon)?.let { GlideImageLoader.getInstance().loadImage(it, bgImage) }
        val seat = data.occupyMessage
        if (seat == null || seat.isEmpty) {
            holderImage.setImageDrawable(null)
            nameText.text = ""
        } else {
            seat.screenshot?.let { GlideImageLoader.getInstance().loadImage(it, holderImage) }
            nameText.text = seat.nickname
        }
    }

    fun onDestroy() {
        guardListener = null
        routeListener = null
    }
}
