package com.bralefen.vip.bean;

/** The privileges of one member grade (its "privilegeProperty"), one item per privilege. */
public class VipMemberPrivilegeConfig {
    public VipMemberPrivilegeItem welcome;
    public VipMemberPrivilegeItem nameplate;
    public VipMemberPrivilegeItem medal;
    public VipMemberPrivilegeItem gift_broadcast;
    public VipMemberPrivilegeItem exclusive_gift;
    public VipMemberPrivilegeItem low_access;
    public VipMemberPrivilegeItem mystery_man;
    public VipMemberPrivilegeItem mystery_skin;
    public VipMemberPrivilegeItem emperor_entrance;
    public VipMemberPrivilegeItem chat_font_change_color;
    public VipMemberPrivilegeItem nickname_highlight_color;
}
