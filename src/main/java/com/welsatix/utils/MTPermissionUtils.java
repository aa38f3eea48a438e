/*
 * Runtime-permission helpers for an Activity. askPermission runs its callback at once when the
 * first permission is held, and otherwise starts a system request. The host Activity's result
 * callback is expected to pass its grant results to onRequestPermissionsResult, which then picks
 * the success or error runnable. checkPermission reports whether every listed permission is
 * already held and chooses a check path by the app's target SDK. Both paths end in
 * Context.checkPermission for the current process pid and uid.
 */
package com.welsatix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class MTPermissionUtils {
    private static final String TAG = "MTPermissionUtils";

    public static final int ANDROID_SDK_VERSION = android.os.Build.VERSION_CODES.M;
    /**
     * These numbers match Android's AppOpsManager modes and PermissionChecker results.
     */
    public static final int MODE_ALLOWED = 0;
    public static final int MODE_DEFAULT = 3;
    public static final int MODE_IGNORED = 1;
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_DENIED_APP_OP = -2;
    public static final int PERMISSION_GRANTED = 0;
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String[] PREPARE_PERMISSION = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
    };

    public static int ContextCompat_checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // Thrown explicitly because the NonNull annotation is not enforced at runtime.
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        } else {
            // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this
            // process.
            return context.checkPermission(permission, Process.myPid(), Process.myUid());
        }
    }

    public static int PermissionChecker_checkSelfPermission(Context context, String permission) {
        // The delegate maps only to granted or denied, so PERMISSION_DENIED_APP_OP is never
        // returned here.
        return checkPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    public static void askPermission(Activity context, String[] permissions, int requestCode, Runnable onOk) {
        // Only permissions[0] is checked, so an empty array throws. The request asks for the
        // permissions that were passed.
        if (!(ContextCompat.checkSelfPermission(context, permissions[0]) == 0)) {
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        } else {
            // Runs synchronously on the caller's thread when the permission is already granted;
            // otherwise onOk is not run here, and the outcome arrives later through the Activity's
            // permission result callback.
            onOk.run();
        }
    }

    public static boolean checkPermission(Activity context, String[] permissions) {
        PackageManager pm = context.getPackageManager();
        int targetSdkVersion;
        try {
            targetSdkVersion = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be looked up, every permission is reported as held.
            return true;
        }
        List<String> needPermissionList = new ArrayList<>();
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Null or empty entries are skipped, so an empty array, or one holding only such
                // entries, yields true.
                if (!TextUtils.isEmpty(permission)) {
                    if (!(ContextCompat_checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                        needPermissionList.add(permission);
                    }
                }
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (!TextUtils.isEmpty(permission)) {
                    if (!(PermissionChecker_checkSelfPermission(context, permission)
                            == PermissionChecker.PERMISSION_GRANTED)) {
                        needPermissionList.add(permission);
                    }
                }
            }
        }
        // e.g. {CAMERA, "", RECORD_AUDIO} with audio denied leaves one entry here, so the result
        // is false.
        if (needPermissionList.size() > 0) {
            String[] deniedPermissions = needPermissionList.toArray(new String[needPermissionList.size()]);
            return false;
        }
        return true;
    }

    public static int checkPermission(@NonNull Context context, @NonNull String permission, int pid, int uid, @NonNull String packageName) {
        // Only an exact PERMISSION_DENIED maps to denied; any other result counts as granted.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PermissionChecker.PERMISSION_DENIED;
        }
        return PermissionChecker.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(boolean show, int[] grantResults, Runnable onOk, Runnable onError) {
        // When show is false, neither callback runs.
        if (!show)
            return;
        // Only the first result is judged; an empty array, as a cancelled request delivers, runs
        // onError.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            onOk.run();
        } else {
            onError.run();
        }
    }
}
