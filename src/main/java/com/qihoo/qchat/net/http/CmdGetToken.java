/*
 * Describes the getToken HTTP command: buildRequest posts a JSON body of app_id, user_id and
 * dev_id from the AppConf to the server URL for "getToken". parseResponse reads the common
 * response fields and then the token. ReqInfo.reserved is never put into the request body.
 */
package com.qihoo.qchat.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetToken implements CmdBaseInterface {

    public class ReqInfo {
        public String reserved;
    }

    public class RespInfo extends CmdBaseResponse {
        public String token;
    }

    public ReqInfo req;

    public CmdGetToken() {
        req = new ReqInfo();
    }

    @Override
    public CmdBaseRequest buildRequest(CmdManager.AppConf config) {
        CmdBaseRequest request = new CmdBaseRequest();
        request.url = config.getServerUrl("getToken");
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", config.app_id);
            body.put("user_id", config.user_id);
            body.put("dev_id", config.dev_id);
            request.body = body.toString();
            return request;
        } catch (JSONException e) {
            // A JSON error makes buildRequest return null instead of throwing, so callers must
            // check for null.
            return null;
        }
    }

    public RespInfo parseResponse(String jsonReply) throws JSONException {
        RespInfo info = new RespInfo();
        JSONObject rsp = new JSONObject(jsonReply);
        info.parseCommon(rsp);
        // getString throws JSONException when the reply has no "token" key, so a missing token
        // fails the whole parse.
        info.token = rsp.getString("token");
        return info;
    }
}
