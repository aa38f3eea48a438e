package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.main.message.ChatSettingManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The online states of the chat users shown in the session list. A uid is asked for again only
 * when its state is older than the online-status period of the chat settings; the answers are
 * merged into one map.
 */
class OnLineHelper {

    private val statusMap = MutableStateFlow(ChatUserStatusMap(0L, emptyMap()))

    val statusFlow: StateFlow<ChatUserStatusMap> = statusMap

    fun refreshChatUserStatus(uidList: List<String>, scope: CoroutineScope, shouldCheck: () -> Boolean) {
        if (!shouldCheck()) return
        val nowSeconds = System.currentTimeMillis() / 1000
        val freq = ChatSettingManager.onlineStatusFreq
        val uids = uidList.filter { uid ->
            val status = statusMap.value.getStatus(uid)
            uid.isNotEmpty() && (status == null || nowSeconds - status.refreshTime >= freq)
        }.distinct()
        if (uids.isEmpty()) return
        scope.launch {
            val request = ModelRequest<ChatUserStatusMap>(
                1,
                HttpConstant.Chat.USER_STATUS,
                object : ModelRequestListener<ChatUserStatusMap> {
                    override fun onAsyncResponse(response: ChatUserStatusMap?) {
                    }

                    override fun onFailure(requestType: HttpError?, errorCode: Int, msg: String?, response: ChatUserStatusMap?) {
                        logMessage("OnLineHelper", "user status failed errorCode:$errorCode,msg:$msg")
                    }

                    override fun onResponse(response: ChatUserStatusMap?) {
                        val chatUser = response?.chatUser ?: return
                        statusMap.update { old ->
                            ChatUserStatusMap(response.refreshTime, old.chatUser + chatUser)
                        }
                    }
                }
            )
            request.addPostParameter("uids", uids.joinToString(","))
            HttpClient.executeAsync(request)
        }
    }
}
