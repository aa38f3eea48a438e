/*
 * Holds one world-chat message, with its sender, text and id; the sender is read when the message
 * is tapped.
 */
package com.bralefen.views.worldchat.bean

import com.bralefen.bean.AuchorBean
import com.lidroid.xutils.BaseBean

/**
 * Class: com.bralefen.views.worldchat.bean.WorldChatListItemBean
 */
class WorldChatListItemBean : BaseBean() {
    var sender: AuchorBean? = null
    var content: String? = null

    var id: String? = null
}
