package com.bralefen.live.commnet

import com.bralefen.live.commnet.bean.ChatAuthorityBean

/**
 * Contract for a sensitive-word panel that is shown with given chat settings and exposes its inner
 * view.
 */
interface CommentSensitiveView {
    fun show7(mCommentData: ChatAuthorityBean)
    fun hide()
    fun isShowing(): Boolean
    fun getSensitiveView(): CommentSetSensitiveView
}
