/*
 * Filters incoming chat messages for the list. A message passes only if its type is in a fixed set
 * and processChat accepts it. processChat rejects non-text chats and authors in a kick-out list,
 * and rewrites types 317 and 369 to 268. It also reports custom-chat analytics and sends
 * stick-bottom custom chats to the event bus instead of the list.
 */
package com.bralefen.detail.watch.live.biz.gradual

import android.net.Uri
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.view.CustomChat369Event
import com.bralefen.manager.EventBusManager
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.user.UserUtilsLite

private val supportedChatTypes = arrayOf(
    9, 18,
    41, 268,
    317, 369,
        43)

fun isSupportedChat(chat: BaseChat): Boolean {
    // The type check runs before processChat, so 317 and 369 pass here and are rewritten only
    // afterwards. No author is filtered on this path because processChat gets its default empty
    // kick-out list.
    val isSupportedType = (chat.type in supportedChatTypes)
            && processChat(chat)
    return isSupportedType
}

fun processChat(baseChat: BaseChat, kickOutCacheList: Collection<String> = emptyList()): Boolean {
    val chat: BaseChatText = (baseChat as? BaseChatText) ?: return false

    // 把踢出去的弹幕去掉
    val authorBean = chat.mAuthorBean
    if (authorBean != null && kickOutCacheList.contains(authorBean.uid)) {
        return false
    }
    // 317、369 按 268 类型处理
    if (chat.type == 317 || chat.type == 369) {
        // This changes the caller's chat object, so the 268 report below and any later reader see
        // type 268.
        chat.type = 268
    }
    if (chat is ChatCustomChat) {
        chat.click_goto?.let { itGoto ->
            if (!itGoto.url.isNullOrEmpty()) {
                val spmd = Uri.parse(itGoto.url).getQueryParameter("from")
                FinderEventsManager.reportCustomChatFrom(AppEnvLite.getContext(), spmd)
            }
        }
        if (chat.type == 268) {
            val msgId = UserUtilsLite.getUserId()
            val msgUrl = ActivityUtils.defaultContent
            val msgFrom = ActivityUtils.defaultTitle
            FinderEventsManager.reportCustomChat(msgId, msgUrl, msgFrom, chat.dotMap)
        }
        if (chat.stickBottom()) {
            if (chat.isSupportVersion()) {
                EventBusManager.getInstance().getEventBus().post(CustomChat369Event(chat))
            }
            // Stick-bottom custom chats never reach the list, whether or not the event was posted.
            return false
        }
    }
    return true
}
