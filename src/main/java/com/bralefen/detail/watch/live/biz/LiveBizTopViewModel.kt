/*
 * Polls audience data for a live watch and publishes it to observers. pullAudience fetches for
 * liveWatch.relateId, passes each response's data to processAudienceUpdate, then waits the
 * returned interval and repeats until viewModelScope is cancelled. Each accepted update goes
 * either to knightGroupFlow or, sorted, to audiencesFlow.
 */
package com.bralefen.detail.watch.live.biz

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatAudiences
import com.bralefen.detail.Comment.ListComparator
import com.bralefen.detail.watch.LiveWatch
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LiveBizTopViewModel(private val liveWatch:LiveWatch,app: Application) : AndroidViewModel(app) {
    private val audiencesFlow: MutableSharedFlow<List<AuchorBean>> = MutableSharedFlow()
    private val knightGroupFlow: MutableStateFlow<ChatAudiences?> = MutableStateFlow(null)
    private val listComparator = ListComparator()

    fun getKnightGroupFlow(): MutableStateFlow<ChatAudiences?> {
        return knightGroupFlow
    }
    fun getLiveWatch() = liveWatch;
    fun getAudiencesFlow(): MutableSharedFlow<List<AuchorBean>> {
        return audiencesFlow
    }
    /**
     * Highest version applied so far; starting at -1 lets version 0 or above through, while equal
     * or older versions are ignored.
     */
    private var lastVersion = -1L
    private fun processAudienceUpdate(chatAudiences: ChatAudiences) {
        if (lastVersion < chatAudiences.version) {
            lastVersion = chatAudiences.version
            // Sorts the received list in place with listComparator; a null list becomes empty.
            val list = chatAudiences.audiences?.apply { sortWith(listComparator) } ?: emptyList()
            // Responses carrying a knight group only update the state flow; their sorted list is
            // not emitted to audiencesFlow.
            if (chatAudiences.knightGroupBusBean != null){
                knightGroupFlow.value = chatAudiences
            }else{
                viewModelScope.launch {
                    audiencesFlow.emit(list)
                }
            }
        }
    }

    fun pullAudience() {
        viewModelScope.launch {
            var response = fetchAudiences(liveWatch.relateId)
            while (true) {
                // 更新列表
                response.getData()?.let {
                    processAudienceUpdate(it)
                }
                // Missing data or wait value falls back to 300 seconds; for example, maixuWaittime
                // 5 gives a 5000 ms delay.
                val waitTimeInSeconds = response.getData()?.maixuWaittime ?: 300L
                val waitTimeInMillis = waitTimeInSeconds * 1000  // 将秒转换为毫秒

                delay(waitTimeInMillis)  // 等待指定时间
                response = fetchAudiences(liveWatch.relateId)  // 进行新的请求
            }
        }
    }

}
