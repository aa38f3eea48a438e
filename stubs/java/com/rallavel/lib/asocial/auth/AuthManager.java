// Stand-in for the social library's sign-in manager (com.rallavel.lib.asocial.auth.AuthManager),
// which the first commit lacks: it signs in through the WeChat app, which can't be had, so every
// attempt ends as cancelled.
package com.rallavel.lib.asocial.auth;

import android.content.Context;

public class AuthManager {

    public enum AuthChannel { WEIXIN }

    public AuthManager(Context context) {
    }

    public void auth(AuthChannel channel, AuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
