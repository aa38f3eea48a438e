// Written for the build: the first commit lacks it. Tells the app links that ask for the login
// screen: a bralefen:// link whose host or last path segment is "login".
package com.bralefen.utils;

import android.net.Uri;
import android.text.TextUtils;

public class URLTools {

    public static boolean isLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "login".equals(uri.getHost()) || "login".equals(uri.getLastPathSegment());
    }
}
