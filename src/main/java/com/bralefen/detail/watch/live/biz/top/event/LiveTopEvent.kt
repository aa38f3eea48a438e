package com.bralefen.detail.watch.live.biz.top.event

/**
 * 直播顶栏事件
 */
sealed class LiveTopEvent {

    /**
     * 修改直播房间名
     */
    data class LiveUpdateProomNameEvent(val prname: String?) : LiveTopEvent()


    /**
     * 点击直播顶栏头像列表
     */
    object LiveAudienceClickEvent : LiveTopEvent()


    /**
     * 请求在线列表
     */
    object FetchUserListEvent : LiveTopEvent()

}
