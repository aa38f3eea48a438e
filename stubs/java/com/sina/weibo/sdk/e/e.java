// Stand-in for the old Weibo SDK's share client type (obfuscated com.sina.weibo.sdk.e.e), which the
// served SDK lacks. The living screen only declares a field of it, the live notice screen makes one
// with its app key and sign-in data; nothing is shared.
package com.sina.weibo.sdk.e;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class e {
    public e() {
    }

    public e(Context context, String appKey, AuthInfo authInfo) {
    }
}
