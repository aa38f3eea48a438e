/*
 * Closed set of events for the proom screens. Events without a payload are singleton objects, so
 * each one is compared by identity. The click and link-mic apply events are data classes, compared
 * by their fields; roomId is required there, while seat and from may be null. Because the class is
 * sealed, receivers can match every case in a when expression.
 */
package com.bralefen.detail.watch.live.biz.proom.event

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
sealed class LiveProomEvent {

    object ProomUsersUpdateEvent : LiveProomEvent()

    //更新麦序申请列表
    object RefreshLinkMaixuListEvent : LiveProomEvent()

    //连麦结束
    object LinkFinishEvent : LiveProomEvent()

    //关闭连麦提示弹窗
    object ShowCloseLinkViewDialogEvent : LiveProomEvent()

    //登录成功
    object LoginSuccessEvent : LiveProomEvent()

    //刷新状态
    object RefreshStatusEvent : LiveProomEvent()

    //语音房换麦
    object ChangeAudioEvent : LiveProomEvent()

    //点击连麦按钮
    data class ClickLinkBtnEvent(val from: String?) : LiveProomEvent()

    //语音房申请连麦
    data class ShowPartyRoomLinkMicApplyEvent(
        val roomId: String, val seat: String?
    ) : LiveProomEvent()

    //麦序管理弹窗
    object ShowLinkManageDialogEvent : LiveProomEvent()

    object DismissManageDialogEvent : LiveProomEvent()
}
