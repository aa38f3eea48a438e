// Stand-in for the old Weibo SDK's sign-in listener (the served io.github.sinaweibosdk:core no
// longer has this name): SsoHandler.authorize reports to it.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** Signed in: the values hold the platform's "uid", "access_token" and "expires_in". */
    void onComplete(Bundle values);

    /** The sign-in ended without a result. */
    void onCancel();
}
