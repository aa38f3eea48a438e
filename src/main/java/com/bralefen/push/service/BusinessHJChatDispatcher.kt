/*
 * Posts each chat to the event bus first and then to ChatBeanFlow, which may still filter it out
 * or drop it.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.manager.EventBusManager

fun dispatchChat(chatBean: BaseChat) {
    EventBusManager.getInstance().getBus().post(chatBean)
    ChatBeanFlow.emitChat2(chatBean)
}
