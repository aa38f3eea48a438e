package com.prinono.zego.bean;

/**
 * One member's link setting: whether the member's audio is forbidden (audio_forbid, 1 = forbidden).
 */
public class MemberSettingInfo {

    public String uid;
    public int audio_forbid;
}
