/*
 * Handles a successful channel join by logging it, then reporting the join result unless the
 * current link event already has joinSuccess set. It then launches two concurrent updates: an
 * on-mic LinkingState for the current user, and a widget-state change chosen by the event's mode.
 * Because both run inside coroutineScope, the function returns only after both finish.
 */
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
    coroutineScope {
        LogManagerLite.getInstance()
            .log(
                MultiLinkMicModel.TAG,
                "---multilink--- onJoinChannelSuccess channel:$channel，uid:$uid，elapsed:$elapsed"
            )
        if (curLinkEvent != null) {
            // The property is copied into a local so that the null check and the joinSuccess check
            // apply to one stable value.
            val linkEvent = curLinkEvent
            if (linkEvent != null && !linkEvent.joinSuccess) {
                onJoinResult(true)
            }
        }
        launch {
            linkingStateFlow.emit(LinkingState(
                roomId = curLinkEvent?.linkRoomId ?: "",
                uid = UserUtilsLite.getUserId(),
                onMic = true
            ))
        }
        launch {
            // A mode other than ar, audio or video leaves the widget state unchanged, and so does
            // a null current event.
            when (curLinkEvent?.mode) {
                "ar" -> changeWidgetExtState(
                    "ar",
                    true,
                    false,
                    false,
                    true,
                    3
                )

                "audio" -> changeWidgetExtState(
                    "audio",
                    false,
                    false,
                    false,
                    false,
                    4
                )

                "video" -> changeWidgetExtState(
                    "video",
                    false,
                    true,
                    true,
                    true,
                    2
                )
            }
        }
    }
}
