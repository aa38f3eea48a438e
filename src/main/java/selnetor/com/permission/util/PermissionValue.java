package selnetor.com.permission.util;

import android.Manifest;

/** The permission sets a link asks for: the microphone, or the camera with the microphone. */
public class PermissionValue {

    public static String[] audioPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    public static String[] cameraAndAudioPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }
}
