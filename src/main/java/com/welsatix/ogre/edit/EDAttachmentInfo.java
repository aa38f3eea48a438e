/*
 * Holds one attachment record: an id, bone and sprite names, an int animate flag with an animation
 * name, and scale, position and orientation objects. serialInfo and deserialInfo turn it into JSON
 * and back through MTJSONUtils, returning null instead of throwing.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

public class EDAttachmentInfo {
    private static final String TAG = "EDAttachmentInfo";

    public int uniqueId;
    public String boneName;
    public String spriteName;
    public int isAnimate;
    public String animateName;
    /**
     * scale, position and orientaion stay null until set, unlike the string and int fields, so
     * readers must check them.
     */
    public EDVectorXYZInfo scale;
    public EDVectorXYZInfo position;
    public EDQuaternionInfo orientaion;

    /**
     * Strings start empty and ints at 0, so a new record never has null names.
     */
    public EDAttachmentInfo(){
        this.uniqueId  = 0;
        this.boneName = "";
        this.spriteName = "";
        this.isAnimate = 0;
        this.animateName = "";
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBoneName() {
        return boneName;
    }

    public void setBoneName(String boneName) {
        this.boneName = boneName;
    }

    public String getSpriteName() {
        return spriteName;
    }

    public void setSpriteName(String spriteName) {
        this.spriteName = spriteName;
    }

    public int getIsAnimate() {
        return isAnimate;
    }

    public void setIsAnimate(int isAnimate) {
        this.isAnimate = isAnimate;
    }

    public String getAnimateName() {
        return animateName;
    }

    public void setAnimateName(String animateName) {
        this.animateName = animateName;
    }

    public EDVectorXYZInfo getScale() {
        return scale;
    }

    public void setScale(EDVectorXYZInfo scale) {
        this.scale = scale;
    }

    public EDVectorXYZInfo getPosition() {
        return position;
    }

    public void setPosition(EDVectorXYZInfo position) {
        this.position = position;
    }

    public EDQuaternionInfo getOrientaion() {
        return orientaion;
    }

    public void setOrientaion(EDQuaternionInfo orientaion) {
        this.orientaion = orientaion;
    }

    /**
     * A null record gives null; a toJson exception is printed, logged and also gives null.
     */
    public static String serialInfo(EDAttachmentInfo edattachment) {
        if(edattachment == null )
            return null;
        String data = null;
        try {
            data = MTJSONUtils.toJson(edattachment);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
        }
        return data;
    }

    /**
     * Strings rejected by MTUtils.isValidString return null before any parse. A failed fromJson is
     * logged and likewise returns null, so a null result covers both bad input and parse errors.
     */
    public static EDAttachmentInfo deserialInfo(String parameter) {
        if( !MTUtils.isValidString(parameter) )
            return null;
        EDAttachmentInfo ob = null;
        try {
            ob = MTJSONUtils.fromJson(parameter,EDAttachmentInfo.class);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return ob;
    }


}
