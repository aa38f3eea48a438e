package net.melraro.gdxImpl;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;

/**
 * A libGDX scene resource as its JSON gives it: the resource's id (its folder under workpath),
 * the environment folder and whether the debug skybox shows.
 */
public class RDResourceInfo {
    private static final String TAG = "RDResourceInfo";
    public String id = "";
    public String workpath = "";
    public String envpath = "";
    public boolean bDebugSkybox;

    public String getId() {
        return id;
    }

    public String getWorkpath() {
        return workpath;
    }

    public String getEnvpath() {
        return envpath;
    }

    public boolean isbDebugSkybox() {
        return bDebugSkybox;
    }

    /** null for input rejected by isValidString or JSON that cannot be parsed. */
    public static RDResourceInfo deserialInfo(String info) {
        if (!MTUtils.isValidString(info)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(info, RDResourceInfo.class);
        } catch (Exception e) {
            LogDebug.e(TAG, "deserialInfo failed");
            return null;
        }
    }
}
