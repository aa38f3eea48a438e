/*
 * Holds one page of world-chat results: the message items plus four numeric id and timing fields,
 * each defaulting to zero.
 */
package com.bralefen.views.worldchat.bean

import com.lidroid.xutils.BaseBean
import java.util.ArrayList

/**
 * Class: com.bralefen.views.worldchat.bean.WorldChatListResult
 */
class WorldChatListResult : BaseBean() {
    var maxId: Long = 0
    var playTime: Long = 0
    var playTimeQueuing: Long = 0
    var nextTime: Long = 0
    var list: ArrayList<WorldChatListItemBean>? = null
}
