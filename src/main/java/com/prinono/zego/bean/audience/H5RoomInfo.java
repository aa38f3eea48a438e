package com.prinono.zego.bean.audience;

import com.bralefen.bean.AuchorBean;

import java.util.Vector;

/**
 * The room info that a plugin page asks for (getRoomInfo), sent to it as JSON.
 */
public class H5RoomInfo {
    public String liveid;
    public String livingType;
    public int isScroll;
    public String liveCate;
    public Vector<AuchorBean> liveMicList;
    public AuchorBean authorInfo;
    public AuchorBean userInfo;
}
