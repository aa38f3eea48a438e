/*
 * Wraps a list of key strings so it can be turned into JSON text and back through MTJSONUtils.
 * Both static methods return null for null or rejected input and for any exception, which they
 * print and log, so callers must check for null rather than catch.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

//包装关键数据数组，支持序列化和反序列化
public class EDKeyArrayInfo {
    private static final String TAG = "EDKeyArrayInfo";
    /**
     * Starts empty, so a new instance serializes with an empty key array; setKeyArray stores the
     * given reference as is, including null.
     */
    public List<String> keyArray = new ArrayList<String>();
    public List<String> getKeyArray(){
        return keyArray;
    }

    public void setKeyArray(List<String> keyArray){
        this.keyArray = keyArray;
    }

    //序列化
    public static String serialInfo(EDKeyArrayInfo info){
        if(info == null) {
            return null;
        }

        String json = null;
        try{
            json = MTJSONUtils.toJson(info);
        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
            json = null;
        }
        return json;
    }

    //反序列化
    public static EDKeyArrayInfo deserialInfo(String param){
        if(!MTUtils.isValidString(param)) {
            return null;
        }
        EDKeyArrayInfo info = null;
        try{
            info = MTJSONUtils.fromJson(param, EDKeyArrayInfo.class);

        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
            info = null;
        }
        return info;
    }
}
