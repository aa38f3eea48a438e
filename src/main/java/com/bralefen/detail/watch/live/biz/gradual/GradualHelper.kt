/*
 * Loads a room's chat history over HTTP and turns each entry into a ChatMsg ready for display.
 * fetchChatHistory suspends until the request listener reports back, then maps each history
 * message together with its list index. That index is also the key into the knight map built from
 * the response, so entry i gets the knight data stored under i. Each ChatMsg is typed 9 and marked
 * as history, and gets author and knight span data before its spans are applied.
 */
package com.bralefen.detail.watch.live.biz.gradual

import com.bralefen.bean.KnightBean
import com.bralefen.bean.chat.ChatHistoryMessagesData
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.detail.refactor.DataSupport
import com.bralefen.livespan.lib.base.SpanBean
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

fun convertHistoryMessage(rid: String, msg: ChatHistoryMessagesData.ChatHistoryMessage, knightBeanHashMap: HashMap<Int, KnightBean>, index: Int): ChatMsg {
    return buildHistoryChatMsg(rid, msg, knightBeanHashMap, index)
}

private fun buildHistoryChatMsg(rid: String, msg: ChatHistoryMessagesData.ChatHistoryMessage, knightBeanHashMap: HashMap<Int, KnightBean>, index: Int): ChatMsg {
    val chatMsg = ChatMsg()
    chatMsg.type = 9
    chatMsg.text = msg.content
    chatMsg.roomId = rid
    // 历史消息标识
    chatMsg.isHistory = true
    chatMsg.mAuthorBean = msg.userinfo
    chatMsg.mAuthorBean?.display_uid_info?.setSupportUidAni(true)
    chatMsg.riddle = msg.riddle
    chatMsg.specifyColour = msg.specifyColour
    val spanBean = SpanBean()
    // Knight data is keyed by the message's position in the response list. An index missing from
    // the map leaves the knight span unset.
    val knightBean = knightBeanHashMap[index]
    knightBean?.let {
        spanBean.setData(67, it)
    }
    chatMsg.mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper()
    // Author spans are set only when the message carries user info; keys 66 and 73 get the same
    // author bean.
    chatMsg.mAuthorBean?.let {
        spanBean.setData(66, it)
        spanBean.setData(73, chatMsg.mAuthorBean)
    }
    // The span wrapper is created above, so applySpans always has a target.
    chatMsg.mBaseSpannableImp.applySpans(spanBean)
    return chatMsg
}

/**
 * Suspends until onResponse or onFailure resumes it. A failure gives an empty list rather than an
 * exception, so callers cannot tell an error from an empty history.
 */
suspend fun fetchChatHistory(rid: String): List<ChatMsg> = suspendCancellableCoroutine { cont ->
    val listener = object : ModelRequestListener<ChatHistoryMessagesData> {

        override fun onAsyncResponse(bean: ChatHistoryMessagesData?) {
        }

        override fun onFailure(error: HttpError?, errno: Int, detailMsg: String?, data: ChatHistoryMessagesData?) {
            // Skips resuming once the coroutine is cancelled or already completed.
            if (!cont.isActive) return
            cont.resume(emptyList())
        }

        override fun onResponse(response: ChatHistoryMessagesData?) {
            if (!cont.isActive) return
            // A null response or a null message list gives an empty result.
            val chatList = response?.messages?.toList() ?: emptyList()
            val knightHashMap = DataSupport.getKnightBean(response?.data)
            cont.resume(chatList.mapIndexed { index, chatHistoryMessage ->
                convertHistoryMessage(rid, chatHistoryMessage, knightHashMap, index)
            })
        }
    }
    val params = HashMap<String?, String?>()
    params["rid"] = rid
    val url = HttpUtils.buildUrl(HttpConstant.Other.CHAT_HISTORY, params)
    // No invokeOnCancellation handler is registered here, so the listener's isActive checks are
    // what discard a result that arrives after cancellation.
    HttpClient.executeAsync(ModelRequest(0, url, listener))
}
