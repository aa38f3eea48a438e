package com.dtf.face.log;

import android.content.Context;
import com.dtf.face.api.IDTCrashCallback;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class RecordService {
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() { return INSTANCE; }
    public static String getStackTraceString(Throwable tr) { return android.util.Log.getStackTraceString(tr); }
    public String getSessionId() { return ""; }
    public static void init(Context context, String arg1) {}
    public static void initSDK(Context context, String arg1) {}
    public void recordEvent(int level, String eventCode, String... params) {}
    public void recordException(Throwable tr) {}
    public static void reportCrash(IDTCrashCallback callback) {}
    public void reportLogs() {}
    public static void zimEnd() {}
}
