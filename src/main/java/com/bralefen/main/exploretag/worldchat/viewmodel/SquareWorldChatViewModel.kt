/*
 * Polls two world-chat endpoints and publishes their results through two StateFlows that UI code
 * observes with the collect callbacks. getList fetches the list once after a delay, while
 * pullMessages and pullMessageRoll loop forever, one request per 5000 ms pause. Each request is a
 * callback-based HttpClient call wrapped as a suspend function that yields null on any failure.
 * The list fetchers share lastChatId to skip unchanged lists, and every request stores its task in
 * httpTask, which onCleared cancels.
 */
package com.bralefen.main.exploretag.worldchat.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.main.exploretag.worldchat.bean.LastRollMessage
import com.bralefen.main.exploretag.worldchat.bean.SquareWorldChat
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class SquareWorldChatViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Starts empty, so a collector's first callback receives an empty list before any fetch has
     * finished.
     */
    private val worldChatListFlow = MutableStateFlow<List<WorldChatListItemBean>>(emptyList())
    private val lastRollFlow = MutableStateFlow<LastRollMessage?>(null)
    private val delayMillis = 5000L // 延迟 X 秒后执行，单位毫秒
    /**
     * Holds the id of the first item of the last published list; it is shared by getList and
     * pullMessages.
     */
    private var lastChatId = ""
    /**
     * Holds the last successful roll result so a failed poll can publish it again.
     */
    private var lastRollMessage:LastRollMessage? = null
    /**
     * Each request overwrites this, so it refers only to the most recently started request.
     */
    private var httpTask:HttpTask? = null
    /**
     * Each call launches another collector that runs until viewModelScope is cancelled, so calling
     * it twice delivers every value twice.
     */
    fun collectList(getData: (List<WorldChatListItemBean>) -> Unit) {
        viewModelScope.launch() {
            worldChatListFlow.collect {
                getData(it)
            }
        }
    }

    fun collectRollMessage(getData: (LastRollMessage?) -> Unit) {
        viewModelScope.launch() {
            lastRollFlow.collect {
                getData(it)
            }
        }
    }

    fun getList(delayTime:Long) {
        viewModelScope.launch {
            delay(delayTime)
            getWorldChatList()?.let {
                val chatId = it.list.firstOrNull()?.id ?: ""
                // A list is published only when its first id differs from the last one. For
                // example, polls whose first ids are a, a, then b publish twice, and changes
                // further down the list are ignored while the first id stays the same.
                if (it.list.isNotEmpty() && lastChatId != chatId) {
                    worldChatListFlow.update { _ ->
                        it.list
                    }
                    lastChatId = it.list.firstOrNull()?.id ?: ""
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels only the task stored last; the polling loops themselves stop because
        // viewModelScope is cancelled here.
        httpTask?.cancel()
    }
    fun pullMessageRoll() {
        viewModelScope.launch {
            // Runs until cancellation, which takes effect at the suspending request or at delay.
            while (true) {
                getWorldChatRoll()?.let {
                    lastRollFlow.update { _ ->
                        it
                    }
                    lastRollMessage = it
                    delay(delayMillis)
                } ?: run {
                    // Publishes the cached message again; StateFlow ignores a value equal to the
                    // current one, so collectors are not called again.
                    lastRollFlow.update {
                        lastRollMessage
                    }
                    delay(delayMillis)
                }
            }
        }
    }

    fun pullMessages() {
        viewModelScope.launch {
            while (true) {
                getWorldChatList()?.let {
                    val chatId = it.list.firstOrNull()?.id ?: ""
                    // Applies the same first-id rule as getList, and the loop waits the full delay
                    // whether or not anything was published.
                    if (it.list.isNotEmpty() && lastChatId != chatId) {
                        worldChatListFlow.update { _ ->
                            it.list
                        }
                        lastChatId = it.list.firstOrNull()?.id ?: ""
                    }
                    delay(delayMillis)
                } ?: run {
                    delay(delayMillis)
                }
            }
        }
    }

    /**
     * Suspends until the listener fires. A failure or a null response resumes with null, so
     * callers see no exceptions.
     */
    private suspend fun getWorldChatList(): SquareWorldChat? = suspendCancellableCoroutine { cont ->
        val modelRequestListener = object : ModelRequestListener<SquareWorldChat>  {
            override fun onAsyncResponse(response: SquareWorldChat?) {
            }

            override fun onFailure(e: HttpError?, errCode: Int, errMsg: String?, response: SquareWorldChat?) {
                // If the coroutine was cancelled while the request was in flight, no resume
                // happens.
                if (cont.isActive) {
                    cont.resume(null)
                }
            }

            override fun onResponse(response: SquareWorldChat?) {
                if (response == null) {
                    // Routes a null body through onFailure, so it also resumes with null.
                    onFailure(null, -1, "", null)
                    return
                } else {
                    if (cont.isActive) {
                        cont.resume(response)
                    }
                }
            }

        }
        val request = ModelRequest(0,
            HttpConstant.SquareWorldChat.GET_WORLD_CHAT_LIST, modelRequestListener)
        httpTask = HttpClient.executeAsync(request)
    }

    /**
     * Uses the same callback-to-suspend pattern as getWorldChatList for the roll endpoint.
     */
    private suspend fun getWorldChatRoll(): LastRollMessage? = suspendCancellableCoroutine { cont ->
        val modelRequestListener = object : ModelRequestListener<LastRollMessage>  {
            override fun onAsyncResponse(response: LastRollMessage?) {
            }

            override fun onFailure(e: HttpError?, errCode: Int, errMsg: String?, response: LastRollMessage?) {
                if (cont.isActive) {
                    cont.resume(null)
                }
            }

            override fun onResponse(response: LastRollMessage?) {
                if (response == null) {
                    // resume with null so the polling loop keeps running
                    onFailure(null, -1, "", null)
                    return
                } else {
                    if (cont.isActive) {
                        cont.resume(response)
                    }
                }
            }

        }
        val request = ModelRequest(0,
            HttpConstant.SquareWorldChat.GET_WORLD_CHAT_ROLL, modelRequestListener)
        httpTask = HttpClient.executeAsync(request)
    }
}
