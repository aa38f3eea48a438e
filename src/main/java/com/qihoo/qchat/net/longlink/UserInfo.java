package com.qihoo.qchat.net.longlink;

/**
 * Who logs in over the long link: app, device, user, token, device type and SDK version.
 */
public class UserInfo {
    public int app_id;
    public String dev_id;
    public String user_id;
    public String token;
    public int dev_type;
    public String sdk_ver;
}
