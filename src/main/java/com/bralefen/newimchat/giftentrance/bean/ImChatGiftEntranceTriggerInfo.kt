/*
 * Holds the show count and last show time of a gift entrance for a source and a target user id,
 * and turns a chat message into a small ChatMsgBean.
 */
package com.bralefen.newimchat.giftentrance.bean

import com.bralefen.imchat.bean.MessageBean
import com.bralefen.user.UserUtilsLite

class ImChatGiftEntranceTriggerInfo : ImChatGiftEntranceBaseBean() {
    // 数据id
    var id = 0
    // 卡片弹出消息的来源
    var fromUid: String? = ""
    // 显示礼物的用户id
    var uid: String? = ""

    // 显示次数
    var entrance_show_count = 0
    // 上次显示时间
    var entrance_show_last_time = 0L

    companion object {
        const val MAX_MSG_COUNT = 5

        /**
         * fromUid becomes the current user and uid the argument; id and both show counters start
         * at zero.
         */
        fun create(uid: String): ImChatGiftEntranceTriggerInfo {
            val info = ImChatGiftEntranceTriggerInfo()
            info.fromUid = UserUtilsLite.getUserId()
            info.uid = uid
            return info
        }
    }

    /**
     * Only the outgoing flag comes from msgBean; msgTime is the current clock time, not the
     * message's own time.
     */
    fun transferMsgBean(msgBean: MessageBean): ChatMsgBean {
        val bean = ChatMsgBean()
        bean.msgTime = System.currentTimeMillis()
        bean.outgoing = msgBean.isOutgoing
        return bean
    }

    fun reset() {

    }

    override fun toString(): String {
        return "ImChatGiftEntranceTriggerInfo(id=$id, uid=$uid, entrance_show_count=$entrance_show_count, entrance_show_last_time=$entrance_show_last_time)"
    }

    class ChatMsgBean : ImChatGiftEntranceBaseBean() {
        // 消息的时间
        var msgTime: Long = 0
        // 是否自己发起的
        var outgoing = false

    }
}
