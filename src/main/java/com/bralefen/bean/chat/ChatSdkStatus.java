/*
 * Integer codes for chat SDK callbacks: PAYLOAD_* values tag message, channel join, quit and query
 * results and member events, and ACTION_STATE_* values from 0 to 3 give connection state.
 */
package com.bralefen.bean.chat;

public interface ChatSdkStatus {

    /**
     * 收到新消息
     */
    int PAYLOAD_INCOMING_MESSAGE = 100;
    /**
     * 加入频道回调
     */
    int PAYLOAD_JOIN_RESULT = 103;
    /**
     * 查询频道用户回调
     */
    int PAYLOAD_QUERY_RESULT = 102;
    /**
     * 某个人加入频道
     */
    int PAYLOAD_MEMBER_JOINED_IN = 201;
    /**
     * 某个人退出频道
     */
    int PAYLOAD_MEMBER_QUIT = 202;
    /**
     * 链接断开
     */
    int ACTION_STATE_DISCONNECTED = 3;
    /**
     * 连接成功
     */
    int ACTION_STATE_CONNECTED = 1;
    /**
     * 未知状态
     */
    int ACTION_STATE_UNKNOW = 0;
    /**
     * 用户在其他地方登录
     */
    int ACTION_STATE_LOGGEDINELSEWHERE = 2;
    /**
     * 加入频道后的退出频道回调
     */
    int PAYLOAD_QUIT_RESULT = 101;

}
