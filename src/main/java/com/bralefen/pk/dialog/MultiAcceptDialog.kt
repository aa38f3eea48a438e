package com.bralefen.pk.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.pk.bean.PreviewLiveH5Bean

/**
 * The invitation to a multi-person link: one button for each mode the invitation offers and one to
 * decline. The accept listener gets the mode's number (0 video, 1 audio, 2 ar) or -1 when declined.
 */
class MultiAcceptDialog(context: Context) : Dialog(context, com.bralefen.baseui.R.style.CustomDialog) {

    private val root = LinearLayout(context)
    private var onAccept: ((Int) -> Unit)? = null

    init {
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setOnAcceptListener(listener: (Int) -> Unit) {
        onAccept = listener
    }

    fun setData(bean: PreviewLiveH5Bean) {
        root.removeAllViews()
        val title = TextView(context)
        title.text = "邀请你连麦"
        root.addView(title)
        offeredModes(bean.modeList, bean.disabled).forEach { mode ->
            val button = Button(context)
            button.text = linkModeName(mode)
            button.setOnClickListener { onAccept?.invoke(LINK_MODES.indexOf(mode)) }
            root.addView(button)
        }
        val decline = Button(context)
        decline.text = "拒绝"
        decline.setOnClickListener { onAccept?.invoke(-1) }
        root.addView(decline)
    }
}
