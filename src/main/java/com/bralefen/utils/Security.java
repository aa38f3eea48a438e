package com.bralefen.utils;

import android.content.Context;

/** The guid of a request: the MD5 of its snapshot's values and the key. */
public class Security {

    public static String init(Context context, ExtraInfo info, String key) {
        return SecurityUtils.hash(info.userid + info.deviceId + info.network + info.version + info.rand + info.time + key);
    }
}
