package net.melraro.gdxImpl;

import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;

import java.util.HashMap;

/**
 * A scene's scene.config as the scene manager loads it. Every key of the file is kept; the
 * resource's folders and debug-skybox flag are set over it under "workpath", "envpath" and
 * "debugSkybox".
 */
public class GXSceneManagerInfo extends HashMap<String, Object> {
    private static final String TAG = "GXSceneManagerInfo";

    public void setWorkpath(String workpath) {
        put("workpath", workpath);
    }

    public void setEnvpath(String envpath) {
        put("envpath", envpath);
    }

    public void setDebugSkybox(boolean debugSkybox) {
        put("debugSkybox", debugSkybox);
    }

    /** The JSON of info, or null for a null info or a failed conversion. */
    public static String serialInfo(GXSceneManagerInfo info) {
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

    /** null for input rejected by isValidString or JSON that cannot be parsed. */
    public static GXSceneManagerInfo deserialInfo(String info) {
        if (!MTUtils.isValidString(info)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(info, GXSceneManagerInfo.class);
        } catch (Exception e) {
            LogDebug.e(TAG, "deserialInfo failed");
            return null;
        }
    }
}
