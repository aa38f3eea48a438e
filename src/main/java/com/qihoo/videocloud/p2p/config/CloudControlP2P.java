/*
 * Parses a cloud-control JSON string into four P2P settings read from its "net" object, starting
 * from the field defaults. An empty or null string returns the defaults untouched. A missing "net"
 * object or a value of the wrong type throws JSONException, which is logged, and the object is
 * returned with whatever was parsed before the error. Keys not matched are logged and counted but
 * ignored.
 */
package com.qihoo.videocloud.p2p.config;

import android.text.TextUtils;

import com.qihoo.videocloud.p2p.core.P2PLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlP2P {
    static final String TAG = "P2PServer";
    public int enable_p2p = 0;
    public int p2p_coverage = 0;
    /**
     * Stays as this raw string whenever "net" has no p2p_operators key.
     */
    public String p2p_operators = "1:1:1";
    public int p2p_upload_net_type = 0;
    public static CloudControlP2P fromJsonStr(String jsonstr){
        CloudControlP2P cp2p = new CloudControlP2P();
        if(TextUtils.isEmpty(jsonstr)){
            return cp2p;
        }
        try {
            JSONObject all = new JSONObject(jsonstr);
            JSONObject jobj = all.getJSONObject("net");
            if(jobj != null){
                Iterator<String> objAll = jobj.keys();
                // i counts every key and j the unmatched ones; both are used only in the log line
                // below.
                int i = 0;
                int j = 0;
                while (objAll.hasNext()){
                    String key = objAll.next();
                    ++i;
                    if(key.equals("enable_p2p")){
                        cp2p.enable_p2p = jobj.getInt(key);
                    }else if(key.equals("p2p_coverage")){
                        cp2p.p2p_coverage = jobj.getInt(key);
                    }else if(key.equals("p2p_operators")){
                        cp2p.p2p_operators = jobj.getString(key);
                    }else if(key.equals("p2p_upload_net_type")){
                        cp2p.p2p_upload_net_type = jobj.getInt(key);
                    }else {
                        P2PLogger.v(CloudControlP2P.TAG,"p2p json not match key =  " + key);
                        ++j;
                    }
                }
                P2PLogger.v(CloudControlP2P.TAG,"p2p json all obj count " + i + " not match count " + j);
                P2PLogger.v(CloudControlP2P.TAG,cp2p.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cp2p;
    }
    @Override
    public String toString() {
        return "CloudControlP2P{" +
                "enable_p2p=" + enable_p2p +
                ", p2p_coverage=" + p2p_coverage +
                ", p2p_operators='" + p2p_operators + '\'' +
                ", p2p_upload_net_type=" + p2p_upload_net_type +
                '}';
    }
}
