/*
 * Holds one edit tag with a float value and converts it to and from a JSON string through
 * MTJSONUtils.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

public class BEBoneTagInfo {
    private static final String TAG = "BEBoneTagInfo";
    public String editTag;
    public float tagValue;


    /**
     * A fresh instance has an empty tag and 0 rather than null.
     */
    public BEBoneTagInfo() {
        this.editTag = "";
        this.tagValue = 0;
    }

    public String getEditTag() {
        return editTag;
    }

    public void setEditTag(String editTag) {
        this.editTag = editTag;
    }

    public float getTagValue() {
        return tagValue;
    }

    public void setTagValue(float tagValue) {
        this.tagValue = tagValue;
    }

    /**
     * Returns null for a null argument and also when toJson throws, after logging the failure, so
     * callers cannot tell the two apart.
     */
    public static String serialInfo(BEBoneTagInfo bebonetag) {
        if(bebonetag == null )
            return null;
        String data = null;
        try {
            data = MTJSONUtils.toJson(bebonetag);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
        }
        return data;
    }

    /**
     * Input that MTUtils.isValidString rejects returns null without parsing; a parse exception is
     * logged and also yields null.
     */
    public static BEBoneTagInfo deserialInfo(String parameter) {
        if( !MTUtils.isValidString(parameter) )
            return null;
        BEBoneTagInfo ob = null;
        try {
            ob = MTJSONUtils.fromJson(parameter,BEBoneTagInfo.class);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return ob;
    }

}
