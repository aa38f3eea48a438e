package com.bralefen.pk.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.text.TextUtils

/**
 * Lets a linked user switch the mode of the link (video, audio, ar) or leave it. The current mode
 * is shown but cannot be picked again; any pick closes the dialog.
 */
class MultiLinkChangeModeDialog(context: Context) : Dialog(context, com.bralefen.baseui.R.style.CustomDialog) {

    interface ChangeModeListener {
        fun onQuitLink()

        fun onModeChanged(mode: String)
    }

    private val root = LinearLayout(context)
    private var listener: ChangeModeListener? = null
    var liveId: String? = null
        private set
    var roomId: String? = null
        private set
    var mode: String? = null
        private set

    init {
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        setContentView(root)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setChangeModeListener(listener: ChangeModeListener) {
        this.listener = listener
    }

    fun setData(liveId: String?, roomId: String?, mode: String?) {
        this.liveId = liveId
        this.roomId = roomId
        this.mode = mode
        root.removeAllViews()
        LINK_MODES.forEach { item ->
            val button = Button(context)
            button.text = linkModeName(item)
            button.isEnabled = !TextUtils.equals(item, mode)
            button.setOnClickListener {
                dismiss()
                listener?.onModeChanged(item)
            }
            root.addView(button)
        }
        val quit = Button(context)
        quit.text = "断开连麦"
        quit.setOnClickListener {
            dismiss()
            listener?.onQuitLink()
        }
        root.addView(quit)
    }
}
