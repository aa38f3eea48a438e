package com.qihoo.qchat.net.http;

/** A command's request: the address it is posted to and its JSON body. */
public class CmdBaseRequest {
    public String url;
    public String body;
}
