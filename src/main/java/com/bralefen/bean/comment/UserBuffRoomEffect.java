/*
 * Holds three icon references for a buff's room-wide display: panel, top and fly-screen.
 */
package com.bralefen.bean.comment;

import com.lidroid.xutils.BaseBean;

/**
 * Description: 关于用户 Buff 的直播间的全局信息
 */

public class UserBuffRoomEffect extends BaseBean {
    public String panel_icon;
    public String top_icon;
    public String flyscreen_icon;
}
