// Stand-in for the long-link library's platform bridge (com.tencent.mars, no registry serves it):
// keeps the context and handler it is started with; the native core that would use them is not in
// the build.
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {

    public static Context context;
    public static Handler handler;

    public static void init(Context ncontext, Handler nhandler) {
        context = ncontext;
        handler = nhandler;
    }
}
