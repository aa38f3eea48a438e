// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): creates the
// share API of an app key. No Weibo app is present here, so requests are not handed over; answers
// that arrive as intents (extras "_weibo_resp_errcode"/"_weibo_resp_errstr") are still read.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class v {
    private v() {
    }

    public static i a(final Context context, final String appKey) {
        return new i() {
            @Override
            public boolean a(Activity activity, p request) {
                return false;
            }

            @Override
            public boolean a(Intent intent, h handler) {
                if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                c response = new c();
                response.b = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.c = intent.getStringExtra("_weibo_resp_errstr");
                handler.a(response);
                return true;
            }

            @Override
            public boolean b() {
                return false;
            }

            @Override
            public int c() {
                return 0;
            }

            @Override
            public boolean d() {
                return false;
            }
        };
    }
}
