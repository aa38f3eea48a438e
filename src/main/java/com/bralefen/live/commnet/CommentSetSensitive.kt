/*
 * Presents the sensitive-word settings view as a bottom dialog when the island flag is off. show7
 * loads the given bean into the view and shows the dialog only if it is hidden. Every dismissal is
 * forwarded to the view's sensitive click callback, which in CommentSetHelper hides this dialog
 * and reopens the menu.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.baseui.R
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetSensitive(context: Activity, private val isIsland: Boolean) : Dialog(context, R.style.BottomDialog) ,CommentSensitiveView{

    private var mContentView: CommentSetSensitiveView? = null

    init {
        createSensitiveView(context)
    }

    private fun createSensitiveView(context: Activity) {
        mContentView = CommentSetSensitiveView(context, isIsland)
        // The forwarded callback calls hide again during dismissal; hide checks isShowing first,
        // which is already false by then, so dismiss is not repeated.
        setOnDismissListener { dialog -> mContentView?.getSensitiveViewClick()?.onSensitiveDismiss() }
    }

    override fun getSensitiveView() = mContentView!!

    override fun show7(mCommentData: ChatAuthorityBean) {
        if (!isShowing) {
            mContentView?.setCommentData(mCommentData)
            show()
        }
    }

    override fun hide() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view was created in init, before onCreate can run, so the non-null assertion
        // holds here.
        setContentView(mContentView!!, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = window
        if (window != null) {
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
            window.setDimAmount(0f)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }
}
