package com.welsatix.ogre.edit;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** A list of ids handed to a cartoon command, serialized to JSON ({"idArray":[...]}). */
public class EDIdArrayInfo {
    private static final String TAG = "EDIdArrayInfo";
    public List<String> idArray = new ArrayList<String>();

    public void setIdArray(List<String> idArray) {
        this.idArray = idArray;
    }

    /** The JSON of info, or null for a null info or a failed conversion. */
    public static String serialInfo(EDIdArrayInfo info) {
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
