package selnetor.com.permission.checker;

import android.content.Context;

public final class StrictChecker implements PermissionChecker {

    /**
     * Always returns true, whatever context or permissions are passed.
     */
    @Override
    public boolean check(Context c, String... permissions) {
        return true;
    }
}
