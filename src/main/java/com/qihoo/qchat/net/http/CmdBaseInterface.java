package com.qihoo.qchat.net.http;

/**
 * A command of the chat server: it builds the request that it is sent as, for the app whose
 * configuration it is given.
 */
public interface CmdBaseInterface {
    CmdBaseRequest buildRequest(CmdManager.AppConf config);
}
