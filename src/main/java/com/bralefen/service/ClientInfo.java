package com.bralefen.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Who the client is: package and installed version, read once from the package manager. */
public class ClientInfo {

    private static ClientInfo instance;

    public final String packageName;
    public final String versionName;
    public final long versionCode;

    private ClientInfo(String packageName, String versionName, long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public static synchronized ClientInfo get(Context context) {
        if (instance == null) {
            String versionName = "";
            long versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName == null ? "" : info.versionName;
                versionCode = info.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed (never for the running app)
            }
            instance = new ClientInfo(context.getPackageName(), versionName, versionCode);
        }
        return instance;
    }
}
