package com.qihoo.qchat.net.longlink;

/**
 * What the long link reports to the SDK: a packet that arrived (its command and body) and a change
 * of the login state.
 */
public interface LonglinkCallback {

    void onLonglinkGetMsg(int cmd, byte[] body);

    void onLonglinkLoginStatus(int action, int longLinkStatus, int errType, int errCode, String errMsg);
}
