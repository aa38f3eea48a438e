package selnetor.com.permission.activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map from a permission name (android.permission.X) to the tip PermissionActivity
 * shows while that permission is requested. The app fills it; a permission without an entry shows
 * no tip.
 */
public final class PermissionTipHelper {
    private static final Map<String, PermissionTip> TIPS = new ConcurrentHashMap<>();

    private PermissionTipHelper() {
    }

    public static Map<String, PermissionTip> getTipMap() {
        return TIPS;
    }
}
