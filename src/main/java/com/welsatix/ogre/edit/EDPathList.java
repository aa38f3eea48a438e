/*
 * Holds a list of path strings in its direct field and converts it to and from JSON through
 * MTJSONUtils. Each static method returns null for null input, for a string rejected by
 * MTUtils.isValidString, or for any exception, after printing the stack trace and logging an
 * error.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

//路径列表
public class EDPathList {
    private static final String TAG = "EDPathList";
    public List<String> direct = new ArrayList<String>();

    public List<String> getDirect(){
        return direct;
    }

    public void setDirect(List<String> direct){
        this.direct = direct;
    }

    //序列化
    public static String serialInfo(EDPathList pathList){
        if(pathList == null) {
            return null;
        }

        String  json = null;
        try{
            json = MTJSONUtils.toJson(pathList);
        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
            json = null;
        }
        return json;
    }

    //反序列化
    public static EDPathList deserialInfo(String param){
        if(!MTUtils.isValidString(param)) {
            return null;
        }
        EDPathList list = null;
        try{
            // Any exception from parsing, such as malformed JSON, is caught below, so the caller
            // receives null instead of a partly built list.
            list = MTJSONUtils.fromJson(param, EDPathList.class);

        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
            list = null;
        }
        return list;
    }
}
