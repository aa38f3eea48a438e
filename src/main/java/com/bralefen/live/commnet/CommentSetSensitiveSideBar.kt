/*
 * Sidebar version of the sensitive-word view for the island case; it builds its
 * CommentSetSensitiveView in getContentView and forwards every dismissal to the view's sensitive
 * click callback.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.live.landsidebar.BaseSidebar
import com.bralefen.utils.DisplayUtils

class CommentSetSensitiveSideBar(context: Activity?, private val isIsland: Boolean) : BaseSidebar(context) ,CommentSensitiveView{

    private var mContentView: CommentSetSensitiveView? = null

    override fun getSensitiveView() = mContentView!!

    override fun getContentView(context: Activity): View? {
        // The second argument comes from the current screen orientation rather than from isIsland.
        mContentView = CommentSetSensitiveView(context, DisplayUtils.isLandscape())
        return mContentView as View
    }

    /**
     * There is no isShowing check here; CommentSetHelper checks before calling show7.
     */
    override fun show7(mCommentData: ChatAuthorityBean) {
        mContentView?.setCommentData(mCommentData)
        show()
    }

    override fun hide() {
        dismiss()
    }

    override fun initView() {
        setOnDismissListener { mContentView?.getSensitiveViewClick()?.onSensitiveDismiss() }
    }

    override fun getLayoutId() = -1
}
