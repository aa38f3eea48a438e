package com.bralefen.pk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.bralefen.R
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback
import com.prinono.zego.linkapp.view.LianmaiCtrlView

/**
 * The control panel of a multi-person link (camera, beauty, face effect, mode, virtual image,
 * leaving the link): a bottom dialog holding the link-mic control view. Each show builds the panel
 * again, so it always carries the callback and flags of the latest call.
 */
class MultiLinkControl(private val context: Context) {

    private var dialog: Dialog? = null

    /** The link room the panel was last shown for. */
    var linkRoomId: String = ""
        private set

    /**
     * supportFaceU enables the beauty and face-effect buttons; isCoHost and isGuest tell the side of
     * the current user in the link.
     */
    fun show(
        activity: Activity,
        callback: LianmaiCtrlCallback,
        supportFaceU: Boolean,
        isCoHost: Boolean,
        isGuest: Boolean,
        linkRoomId: String
    ) {
        dismiss()
        this.linkRoomId = linkRoomId
        val ctrlView = LianmaiCtrlView(supportFaceU, null)
        ctrlView.setContentView(activity, R.layout.lianmai_ctrl_port)
        ctrlView.setLianmaiCtrlCallback(callback)
        val panel = Dialog(activity, com.bralefen.baseui.R.style.CustomDialog)
        panel.setCanceledOnTouchOutside(true)
        panel.setContentView(ctrlView.contentView)
        panel.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog = panel
        panel.show()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        dialog = null
    }
}
