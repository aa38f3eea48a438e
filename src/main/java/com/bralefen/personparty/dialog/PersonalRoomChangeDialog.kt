package com.bralefen.personparty.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.utils.DisplayUtils

/**
 * Written for the build: the personal room's change-room dialog, opened from the chat area's
 * link-control bar. It names the room the user is in; the first commit holds nothing of how a
 * room is changed, so it only closes.
 */
class PersonalRoomChangeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private val roomNameView = TextView(context)
    var roomId: String? = null
        private set

    init {
        if (context is Activity) {
            setOwnerActivity(context)
        }
        setCanceledOnTouchOutside(true)
        val pad = DisplayUtils.dip2px(context, 20f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply {
            text = "换房"
            textSize = 17f
            setTextColor(0xFF000000.toInt())
        })
        roomNameView.setPadding(0, pad / 2, 0, pad / 2)
        roomNameView.setTextColor(0xFF333333.toInt())
        root.addView(roomNameView)
        root.addView(TextView(context).apply {
            text = "知道了"
            setTextColor(0xFFFF3D6E.toInt())
            setPadding(pad, pad / 2, pad, 0)
            setOnClickListener { dismiss() }
        })
        setContentView(root)
        setRoomName("")
    }

    fun setRoomName(name: String) {
        roomNameView.text = "当前房间：$name"
    }

    fun setRoomId(id: String?) {
        roomId = id
    }
}
