package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.engine.utils.JSONUtils;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.info.VirtualPersonInfo;

/** Reads the virtual images that gifts and rooms carry as property JSON. */
public class VirtualGiftManager {
    private static final VirtualGiftManager INSTANCE = new VirtualGiftManager();

    private VirtualGiftManager() {
    }

    public static VirtualGiftManager getInstance() {
        return INSTANCE;
    }

    /**
     * The person a property JSON describes; null when it is empty or not readable. isSquare tells
     * the scene the caller frames the person in; the person read does not depend on it.
     */
    public VirtualPersonInfo getPersonInfo(String property, boolean isSquare) {
        if (TextUtils.isEmpty(property)) {
            return null;
        }
        try {
            return JSONUtils.fromJson(VirtualPersonInfo.class, property);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * As {@link #getPersonInfo}, for an image shown in a hall: the owner and image id given win,
     * and the gender given fills in a property without one.
     */
    public VirtualPersonInfo getPersonInfoForImage(String property, String uid, String imageId, String gender, boolean isSquare) {
        VirtualPersonInfo person = getPersonInfo(property, isSquare);
        if (person == null) {
            return null;
        }
        if (!TextUtils.isEmpty(uid)) {
            person.uid = uid;
        }
        if (!TextUtils.isEmpty(imageId)) {
            person.imageId = imageId;
        }
        if (TextUtils.isEmpty(person.gender)) {
            person.gender = gender;
        }
        return person;
    }

    /**
     * The image a virtual gift carries, as the JSON text sent with the gift: the image's owner, id,
     * gender and property. A gender missing from the image is taken from the common config when it
     * knows only one. "" without an image.
     */
    public String buildVirtualImage(VirtualCurrentBean bean, VirtualCommonBean common) {
        if (bean == null) {
            return "";
        }
        String gender = bean.currentGender;
        if (TextUtils.isEmpty(gender) && common != null && common.commonMap.size() == 1) {
            gender = common.commonMap.keySet().iterator().next();
        }
        try {
            JSONObject image = new JSONObject();
            image.put("uid", bean.uid);
            image.put("imageId", bean.id);
            image.put("gender", gender);
            image.put("property", bean.property);
            return image.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
