package com.bralefen.vip.bean;

/** A member level of the level list: code, icon, picture and name. */
public class VipMemberLevelInfo {
    public String levelCode;
    public String levelIcon;
    public String levelPic;
    public String levelName;
}
