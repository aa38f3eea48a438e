package com.bralefen.main.home.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** The app's Weibo sign-in data (app key, redirect page, scope), as the login screen gives it. */
public class WeiboAuthUtil {
    public static AuthInfo getAuthInfo(Context context) {
        return new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.liveapp.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    }
}
