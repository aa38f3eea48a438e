package net.renrira.videocloud.localserver;

import android.content.Context;
import android.os.Build;

/** Where the local server's SSL library lives; x86 devices get none. */
public final class SslHelper {
    private SslHelper() {
    }

    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }

    /** The app's private folder for the SSL plug-in, made if missing. */
    public static String getPluginDir(Context context) {
        return context.getDir("localserver_ssl", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
