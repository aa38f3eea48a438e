package com.qihoo.qchat.utils;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

/**
 * Environment of the chat SDK: the application context it runs in, which is the app's own.
 */
public class AppEnv {

    public static Context getContext() {
        return AppEnvLite.getContext();
    }
}
