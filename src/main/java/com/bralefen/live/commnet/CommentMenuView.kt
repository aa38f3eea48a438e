package com.bralefen.live.commnet

/**
 * A menu hosting a CommentBaseView, which it exposes through getBaseView.
 */
interface CommentMenuView {
    fun show(needLoadData: Boolean)
    fun hide()
    fun isShowing(): Boolean
    fun getBaseView(): CommentBaseView
}
