package com.bralefen.live.commnet

import android.app.Activity
import android.widget.LinearLayout
import com.bralefen.live.commnet.bean.ChatAuthorityBean

/**
 * Content of the sensitive-word panel (dialog or sidebar, [isLand] for the sidebar's orientation):
 * it holds the chat limits being edited, and the panel reports its dismissal through
 * [CommentSensitiveViewClick] so that the menu comes back.
 */
class CommentSetSensitiveView(context: Activity, private val isLand: Boolean) : LinearLayout(context) {

    private var commentData: ChatAuthorityBean? = null
    private var sensitiveViewClick: CommentSensitiveViewClick? = null

    init {
        orientation = VERTICAL
    }

    fun setCommentData(data: ChatAuthorityBean) {
        commentData = data
    }

    fun setSensitiveViewClick(click: CommentSensitiveViewClick?) {
        sensitiveViewClick = click
    }

    fun getSensitiveViewClick(): CommentSensitiveViewClick? = sensitiveViewClick

    interface CommentSensitiveViewClick {
        fun onSensitiveDismiss()
    }
}
