package com.qihoo.videocloud;

import android.content.Context;

/** Stand-in for the SDK's downloadable H.265 decoder plugin; it is never installed in this build. */
public class QHVCQyCodec {

    public static boolean supportQy265dec(Context context) { return false; }

    public static void downloadAndInstall(Context context) { }
}
