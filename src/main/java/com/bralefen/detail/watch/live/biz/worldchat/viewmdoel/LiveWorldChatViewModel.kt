/*
 * Polls a world chat list endpoint from viewModelScope and accumulates the returned items both in
 * a plain list and in a StateFlow of list snapshots. start launches the polling loop once; each
 * round turns a callback-based HTTP request into a suspend call, then stores the server's maxId
 * and play times and waits nextTime before the next request. onCleared marks the model cleared and
 * cancels the most recent request task.
 */
package com.bralefen.detail.watch.live.biz.worldchat.viewmdoel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import com.bralefen.views.worldchat.bean.WorldChatListResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LiveWorldChatViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Grows with every non-empty batch in the same order as itemsFlow, mutated from the polling
     * coroutine and exposed as is.
     */
    val items: MutableList<WorldChatListItemBean> = mutableListOf()

    /**
     * Each update publishes a fresh copy, so collectors receive a new list instance rather than a
     * mutated one.
     */
    val itemsFlow:MutableStateFlow<List<WorldChatListItemBean>> = MutableStateFlow(ArrayList())


    /**
     * Acts as a gate: while it is zero or negative, getWorldChatList returns null without sending
     * anything, so the loop retries every 3 seconds.
     */
    var count = 0

    /**
     * This and playTime keep their defaults until the first successful response overwrites them
     * with the server's values.
     */
    var playTimeQueuing:Long = 3000

    var playTime:Long = 5000

    var liveId: String? = ""

    var invariableId: String? = ""

    var hostUid: String? = ""

    private var started = false

    private var cleared = false

    private suspend fun getWorldChatList(maxId: Long): WorldChatListResult? =
        suspendCancellableCoroutine { cont ->
            // once cleared the request is never sent and the continuation stays suspended
            if (cleared) {
                return@suspendCancellableCoroutine
            }
            if (count <= 0) {
                if (cont.isActive) cont.resume(null)
                return@suspendCancellableCoroutine
            }
            val modelRequestListener = object : ModelRequestListener<WorldChatListResult> {
                override fun onAsyncResponse(bean: WorldChatListResult?) {
                }

                override fun onResponse(response: WorldChatListResult?) {
                    // A null body is routed through onFailure, so the caller gets null for an
                    // empty response and for an error alike.
                    if (response == null) {
                        onFailure(null, -1, "", null)
                        return
                    }
                    // The isActive check avoids resuming a continuation that has already been
                    // cancelled or resumed.
                    if (cont.isActive) cont.resume(response)
                }

                override fun onFailure(
                    e: HttpError?,
                    errCode: Int,
                    errMsg: String?,
                    response: WorldChatListResult?
                ) {
                    if (cont.isActive) cont.resume(null)
                }
            }
            // With a non-empty invariableId the request is marked as a public room and carries
            // that id; otherwise both parameters are left out.
            var invariable_id: String? = ""
            var room_type = ""
            if (!TextUtils.isEmpty(invariableId)) {
                invariable_id = invariableId
                room_type = "public_room"
            }
            val request = ModelRequest(
                1,
                HttpConstant.LIVE.WORLD_CHAT_LIST,
                modelRequestListener
            )
            // maxId is 0 on the first request and afterwards the value from the last successful
            // response, so each request continues from the previous batch.
            request.addPostParameter("maxId", "$maxId")
            request.addPostParameter("liveid", liveId)
            request.addPostParameter("hostUid", hostUid)
            if (!TextUtils.isEmpty(room_type)) {
                request.addPostParameter("room_type", room_type)
            }
            if (!TextUtils.isEmpty(invariable_id)) {
                request.addPostParameter("invariable_id", invariable_id)
            }
            // Only the latest task is kept, which is the one onCleared cancels.
            requestTask = HttpClient.executeAsync(request)
        }

    private var requestTask: HttpTask? = null

    override fun onCleared() {
        super.onCleared()
        cleared = true
        requestTask?.cancel()
    }

    fun start() {
        // Repeated calls are ignored, so at most one polling loop runs per view model.
        if (started) return
        started = true
        // polls the world chat list, waiting the server given interval between requests
        viewModelScope.launch {
            var maxId = 0L
            while (true) {
                val result = getWorldChatList(maxId)
                // Failures and the count gate both end up here; maxId is left unchanged, so the
                // retry asks for the same position.
                if (result==null){
                    delay(3000)
                    continue
                }
                val list = result.list
                if (!list.isNullOrEmpty()){
                    items.addAll(list)
                    itemsFlow.update {
                        it.toMutableList().also { copy-> copy.addAll(list) }
                    }
                }
                // Example: a response with maxId 120 and nextTime 2000 makes the next request send
                // maxId 120 after a 2000 ms pause.
                maxId = result.maxId
                playTimeQueuing = result.playTimeQueuing
                playTime = result.playTime
                delay(result.nextTime)
            }
        }

    }

}
