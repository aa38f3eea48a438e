package selnetor.com.permission.checker;

import android.content.Context;

public final class StrictChecker implements PermissionChecker {

    /**
     * Passes only when the standard check passes: a null context or a denied permission fails.
     */
    @Override
    public boolean check(Context c, String... permissions) {
        return new StandardChecker().check(c, permissions);
    }
}
