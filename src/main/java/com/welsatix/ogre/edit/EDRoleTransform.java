package com.welsatix.ogre.edit;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;

/** The transform command of a role, serialized to the JSON that a cartoon layer's command takes. */
public class EDRoleTransform {
    private static final String TAG = "EDRoleTransform";
    public EDTransformEuler transformEuler;

    public void setTransformEuler(EDTransformEuler transformEuler) {
        this.transformEuler = transformEuler;
    }

    /** The JSON of info, or null for a null info or a failed conversion. */
    public static String serialInfo(EDRoleTransform info) {
        if (info == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(info);
        } catch (Exception e) {
            LogDebug.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
