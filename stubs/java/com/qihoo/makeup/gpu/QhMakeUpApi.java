package com.qihoo.makeup.gpu;

import android.content.Context;

/** Stand-in for the make-up SDK's entry point; the native make-up engine is not in the build, so authorization fails (-1). */
public class QhMakeUpApi {

    public static void authorize(Context context, IQhMakeUpAuthorizeCallback callback, String appId, String appKey,
                                 String sn, String faceWrapRequestFlags) {
        if (callback != null) {
            callback.onMakeUpAuthorizeCallback(-1);
        }
    }
}
