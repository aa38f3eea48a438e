package com.qihoo.qchat.net.http;

import org.json.JSONObject;

/** The fields that every command's answer carries: its error number and message. */
public class CmdBaseResponse {
    public int errno;
    public String errmsg;

    /** Reads the common fields; a missing one is 0 or empty. */
    public void parseCommon(JSONObject rsp) {
        errno = rsp.optInt("errno");
        errmsg = rsp.optString("errmsg");
    }
}
