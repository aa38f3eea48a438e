/*
 * Checks runtime permissions for the current process and passes only when none is denied.
 */
package selnetor.com.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public final class StandardChecker implements PermissionChecker {

    @Override
    public boolean check(Context c, String... permissions) {
        return checkAll(c, Arrays.asList(permissions));
    }

    /**
     * Returns false for a null context and true for an empty list; stops at the first permission
     * reported as PERMISSION_DENIED.
     */
    public boolean checkAll(Context c, List<String> permissions) {
        if (c == null) {
            return false;
        }

        // The process's own pid and uid are checked, so the answer applies to this app.
        int pid = Process.myPid();
        int uid = Process.myUid();

        for (String permission: permissions) {
            int result = c.checkPermission(permission, pid, uid);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }
}
