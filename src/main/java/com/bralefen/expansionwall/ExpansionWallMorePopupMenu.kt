package com.bralefen.expansionwall

import android.content.Context
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ToastUtils
import com.bralefen.xiehou.view.CommonDialog
import com.lidroid.xutils.BaseBean

/**
 * The "more" menu of another user's expansion-wall card: it offers to report the user, which
 * sends the report and says how it went.
 */
class ExpansionWallMorePopupMenu {
    private var uid: String = ""

    fun setUid(uid: String) {
        this.uid = uid
    }

    fun show(context: Context) {
        val dialog = CommonDialog(context)
        dialog.setMessage("举报该用户？")
        dialog.confirmButton.text = "举报"
        dialog.cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.confirmButton.setOnClickListener {
            dialog.dismiss()
            UserNetHelper.report(uid, object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean?) {}
                override fun onResponse(response: BaseBean?) {
                    ToastUtils.showToast(context, "举报成功")
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                    ToastUtils.showToast(context, msg ?: "举报失败")
                }
            })
        }
        dialog.show()
    }
}
