/*
 * Holds a user's buff as parsed fields and tells whether a price-type buff is still running.
 */
package com.bralefen.bean.comment;

import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

/**
 * Description: 用户buff
 */

public class UserBuffBean extends BaseBean {
    public String id;
    public String giftid;
    //试用期提升几倍
    public float user_buff_ratio;
    //试用期持续时间
    public long user_buff_time;
    //提升结束时间（秒）
    public long user_buff_total_endtime;
    //用户在该主播间提升类型
    public String user_buff_type;
    //用户在该主播间提升全局信息
    public UserBuffRoomEffect user_buff_room_effect;

    /**
     * True only while the type equals "price" and the current Unix time in seconds is before
     * user_buff_total_endtime. For example, with an end time of 1000, a time of 999 s gives true
     * and 1000 s gives false. A null type gives false, since TextUtils.equals accepts null.
     */
    public boolean isUserBuff() {
        return TextUtils.equals(user_buff_type, "price") && System.currentTimeMillis() / 1000 < user_buff_total_endtime;
    }

    @Override
    public String toString() {
        return "UserBuffBean{" +
                "id='" + id + '\'' +
                ", giftid='" + giftid + '\'' +
                ", user_buff_ratio=" + user_buff_ratio +
                ", user_buff_time=" + user_buff_time +
                ", user_buff_total_endtime=" + user_buff_total_endtime +
                ", user_buff_type='" + user_buff_type + '\'' +
                ", user_buff_room_effect=" + user_buff_room_effect +
                '}';
    }
}
