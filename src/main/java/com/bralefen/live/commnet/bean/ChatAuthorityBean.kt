package com.bralefen.live.commnet.bean

import com.lidroid.xutils.BaseBean

/**
 * A room's chat limits as the comment settings read and post them (CommentSet/getUrl, addUrl):
 * the minimum interval between two messages of one viewer in seconds ([space], 0 for none) and the
 * order rule with its level ([limit]).
 */
class ChatAuthorityBean : BaseBean() {
    var space: Int = 0
    var limit: Limit? = null
}
