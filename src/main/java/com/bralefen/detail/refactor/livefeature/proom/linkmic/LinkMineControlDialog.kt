package com.bralefen.detail.refactor.livefeature.proom.linkmic

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.ProomStateUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean

/**
 * The controls of the user's own linked seat (written for the build from the party room's link
 * view model): turn the microphone off or on and leave the seat, each asked of the room's link
 * requests.
 */
class LinkMineControlDialog(activity: Activity) : Dialog(activity) {

    private var bean: LinkControlBean? = null
    private var permission: PRoomPermission? = null

    fun setData(permission: PRoomPermission?, bean: LinkControlBean) {
        this.permission = permission
        this.bean = bean
    }

    /** The uid of the user whose seat this dialog controls. */
    fun getSelectedUid(): String? = bean?.uid

    /** The seat's flags changed: kept, and the items shown again while the dialog is up. */
    fun updateFlags(flags: Int) {
        val control = bean ?: return
        control.flags = flags
        if (isShowing) {
            show()
        }
    }

    /** Whether this dialog controls the link linkId of user uid. */
    fun isSameLink(uid: String?, linkId: String?): Boolean =
        bean != null && bean?.uid == uid && bean?.linkid == linkId

    override fun show() {
        val control = bean ?: return
        val audioOpen = ProomStateUtils.isAudioOpen(control.flags)
        fun item(text: Int, action: () -> Unit) = TextView(context).apply {
            setText(text)
            gravity = Gravity.CENTER
            minHeight = (48 * resources.displayMetrics.density).toInt()
            setOnClickListener {
                action()
                dismiss()
            }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(item(if (audioOpen) R.string.proom_link_mic_off else R.string.proom_link_mic_on) {
                ProomNetUtils.setLinkStreamEnabled(control.proomId, control.liveid, control.linkid, true, !audioOpen, answer)
            })
            addView(item(R.string.proom_link_leave_seat) {
                ProomNetUtils.endLink(control.proomId, control.linkid, answer)
            })
        })
        super.show()
    }

    private val answer = object : ModelRequestListener<BaseBean> {
        override fun onAsyncResponse(bean: BaseBean?) {}
        override fun onResponse(bean: BaseBean?) {}
        override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
            ToastUtils.showToast(context, msg)
        }
    }
}
