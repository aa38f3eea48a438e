package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.engine.logfile.LogManagerLite
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun MultiLinkMicModel.joinChannelSuccess(
    channel: String?,
    uid: String?,
    elapsed: Int
) {
    // coroutineScope returns only after both launched emissions finish.
    coroutineScope {
        LogManagerLite.m()
            .j(
                MultiLinkMicModel.TAG,
                "---multilink--- onJoinChannelSuccess channel:$channel，uid:$uid，elapsed:$elapsed"
            )
        if (curLinkEvent != null) {
            val linkEvent = curLinkEvent
            // The join result is reported only while the current event's h flag is false.
            if (linkEvent != null && !linkEvent.h) {
                callOnJoinResult(true)
            }
        }
        launch {
            getLinkingStateFlowOf().emit(LinkingState(
                linkUid = curLinkEvent?.linkRoomId ?: "",
                uid = UserUtilsLite.x(),
                isLinking = true
            ))
        }
        launch {
            // Any other mode, or no current event, leaves the widget state as it is.
            when (curLinkEvent?.mode) {
                "ar" -> changeWidgetExtState(
                    "ar",
                    muteRemoteAudioStream = true,
                    muteAllRemoteVideoStreams = false,
                    stopRender = false,
                    stopPublish = true,
                    maxBitrate = 3
                )

                "audio" -> changeWidgetExtState(
                    "audio",
                    muteRemoteAudioStream = false,
                    muteAllRemoteVideoStreams = false,
                    stopRender = false,
                    stopPublish = false,
                    maxBitrate = 4
                )

                "video" -> changeWidgetExtState(
                    "video",
                    muteRemoteAudioStream = false,
                    muteAllRemoteVideoStreams = true,
                    stopRender = true,
                    stopPublish = true,
                    maxBitrate = 2
                )
            }
        }
    }
}
