package com.qihoo.qchatkit;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

/**
 * The application the group chat screens run in.
 */
public class PepperGroupChatApplication {

    /** The running application's context. */
    public static Context getContext() {
        return AppEnvLite.getApplication();
    }
}
