package com.prinono.zego.bean;

import java.util.List;

/**
 * The "link_member_setting" sync value of a room: one setting per member on the link.
 */
public class LinkMemberSetting {

    public List<MemberSettingInfo> setting;
}
