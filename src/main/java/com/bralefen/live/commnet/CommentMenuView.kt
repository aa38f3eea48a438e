/*
 * Contract for showing, hiding and querying a comment menu that exposes its CommentBaseView.
 */
package com.bralefen.live.commnet

interface CommentMenuView {
    fun show6(needLoadData: Boolean)
    fun hide()
    fun isShowing(): Boolean
    fun getBaseView(): CommentBaseView
}
