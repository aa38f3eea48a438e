package com.bralefen.detail.watch.live.biz.upvote

import com.bralefen.bean.event.UpvoteReceiveEvent

/**
 * 点赞信息管道
 */
interface LiveMyUpvoteContainer {

    /**
     * 获取房间号
     */
    fun getRoomId(): String?

    /**
     * 获取直播id
     */
    fun getLiveId(): String?

    /**
     * 获取主播id
     */
    fun getAuthorId(): String?

    /**
     * 获取用户昵称
     */
    fun getNickname(): String?

    /**
     * 获取用户头像
     */
    fun getAvatar(): String?

    /**
     * 设置可见度
     */
    fun setVisibility(visibility: Int);

    /**
     * 收到点赞回调
     */
    fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent)

}
