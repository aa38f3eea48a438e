package com.bralefen.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.utils.DisplayUtils
import com.engine.glide.GlideImageLoader

/**
 * Native images that a plugin page places over the room (NativeViewInfo): each item is an image
 * at its frame (dp, relative to this view); a click on an item that allows clicks is reported
 * with the info's callback and the item's key. Binding new info replaces the old images.
 */
class H5NativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface H5NativeViewListener {
        fun onViewClick(callback: String, key: String)
    }

    private var listener: H5NativeViewListener? = null

    fun setListener(listener: H5NativeViewListener?) {
        this.listener = listener
    }

    fun bindViewInfo(info: NativeViewInfo) {
        removeAllViews()
        for (item in info.items) {
            val frame = item.frame
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.FIT_XY
            val params = LayoutParams(DisplayUtils.dip2px(frame.width.toFloat()), DisplayUtils.dip2px(frame.height.toFloat()))
            params.leftMargin = DisplayUtils.dip2px(frame.x.toFloat())
            params.topMargin = DisplayUtils.dip2px(frame.y.toFloat())
            image.tag = item.key
            if (!item.disableClick) {
                image.setOnClickListener { listener?.onViewClick(info.callBack, item.key) }
            }
            addView(image, params)
            GlideImageLoader.getInstance().load(item.url, image)
        }
    }

    /** The room is left: the plugin's images go. */
    fun clear() {
        removeAllViews()
    }
}
