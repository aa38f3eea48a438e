package com.alipay.zoloz.toyger;

import android.content.Context;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class SgomInfoManager {
    /** Where the security module reports its events and failures. */
    public interface IReport {
        void onReport(String eventCode, String msg, Throwable tr, String... params);

        void onException(Throwable tr);
    }

    public static void setContext(Context context, IReport report) {}
    public static String getSecChannel() { return null; }
    public static String initEnv() { return null; }
    public static String getDeepSecVersion() { return null; }
    public static String getTokenResult(Context arg0) { return null; }
    public static void release() {}
    public static void updateSgomInfo(int arg0, Object arg1) {}
}
