package com.bralefen.bar.bean;

import com.lidroid.xutils.BaseBean;

/**
 * One invitation between two bar users (answers of Bar/GET_INVITE, EDIT_INVITE, CHECK_INVITE and
 * REJECT_INVITE): its id, the inviter's chosen image, camera flag and what they are editing.
 */
public class InviteBean extends BaseBean {
    public String invitedid;
    public String virtual;
    public int open_video;
    public String editting;
}
