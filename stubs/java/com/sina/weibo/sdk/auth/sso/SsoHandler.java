// Stand-in for the old Weibo SDK's single sign-on handler (the served io.github.sinaweibosdk:core
// no longer has this name). There is no Weibo client to sign in with: authorize ends every attempt
// as cancelled (on the main thread, as the SDK answers), so nobody is ever signed in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /** The result of the Weibo client's sign-in screen: none is ever started, so no result is one. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private void finish() {
        WeiboAuthListener pending = listener;
        listener = null;
        if (pending != null) {
            pending.onCancel();
        }
    }
}
