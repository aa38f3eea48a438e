package com.bralefen.picturecreate.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Asks where a photo comes from: the album or the camera. A tap tells the listener and closes the
 * dialog; cancel closes it alone.
 */
class PhotoSourceSelectionDialog(activity: Activity?) : Dialog(activity!!) {

    interface OnSelectedListener {
        fun onSelectAlbum()

        fun onSelectCamera()
    }

    private var listener: OnSelectedListener? = null

    init {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        list.addView(item("从相册选择") { listener?.onSelectAlbum() })
        list.addView(item("拍照") { listener?.onSelectCamera() })
        list.addView(item("取消") {})
        setContentView(list)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setOnSelectedListener(listener: OnSelectedListener?) {
        this.listener = listener
    }

    private fun item(text: String, action: () -> Unit): TextView {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                dismiss()
                action()
            }
        }
    }
}
