package com.qihoo.livecloud.tools;

import org.json.JSONObject;

/**
 * Stand-in for the live-cloud SDK's scheduler answer (the SDK is not served by any registry): the
 * stream name, the push/pull addresses and the keys that {@link Schedule} read from the scheduler's
 * JSON answer.
 */
public class ServerAddrs {
    private final String sn;
    private final String appID;
    private final String appKey;
    private final String isp;
    private final String token;
    private final String aesKey;
    private final String mainAddr;
    private final String backAddr;
    private final String encodeType;
    private final int proto;
    private final int isH265;

    ServerAddrs(JSONObject o, String encodeType) {
        this.sn = o.optString("sn");
        this.appID = o.optString("app_id");
        this.appKey = o.optString("app_key");
        this.isp = o.optString("isp");
        this.token = o.optString("token");
        this.aesKey = o.optString("aes_key");
        this.mainAddr = o.optString("main");
        this.backAddr = o.optString("back");
        this.encodeType = o.optString("encode", encodeType);
        this.proto = o.optInt("proto", 1);
        this.isH265 = o.optInt("is_h265", 0);
    }

    public String getSn() { return sn; }
    public String getAppID() { return appID; }
    public String getAppKey() { return appKey; }
    public String getIsp() { return isp; }
    public String getToken() { return token; }
    public String getAesKey() { return aesKey; }
    public String getMainAddr() { return mainAddr; }
    public String getBackAddr() { return backAddr; }
    public String getEncodeType() { return encodeType; }
    public int getProto() { return proto; }
    public int getIsH265() { return isH265; }

    @Override
    public String toString() {
        return "ServerAddrs{sn=" + sn + ", isp=" + isp + ", proto=" + proto + ", main=" + mainAddr
                + ", back=" + backAddr + ", encode=" + encodeType + "}";
    }
}
