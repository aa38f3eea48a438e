/*
 * Copies the record_video field of each recording-state chat into the view model's feed-ready
 * flow.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatRecordVideoState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RecordVideoCollector(
    private val fragment: LiveBizFragment
): FlowCollector<ChatRecordVideoState> {

    override suspend fun emit(value: ChatRecordVideoState) {
        onRecordVideoState(value)
    }

    private fun onRecordVideoState(bean: ChatRecordVideoState) {
        val videoState = bean.record_video
        // Update ignores the old value here, so the latest chat always decides the flow's value.
        fragment.liveBizViewModel.feedReadyFlow.update { videoState }
    }

}
