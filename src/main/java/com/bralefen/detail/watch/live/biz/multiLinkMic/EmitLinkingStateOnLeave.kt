/*
 * Emits an off-mic LinkingState for the current user, with the current link room id, or an empty
 * id when there is no link event.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.user.UserUtilsLite

suspend fun MultiLinkMicModel.emitLinkingStateOnLeave() {
    linkingStateFlow.emit(
        LinkingState(
            roomId = curLinkEvent?.linkRoomId ?: "",
            uid = UserUtilsLite.getUserId(),
            onMic = false
        )
    )
}
