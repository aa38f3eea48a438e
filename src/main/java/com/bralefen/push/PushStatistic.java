package com.bralefen.push;

import android.content.Context;

import com.bralefen.push.bean.BasePushMessage;
import com.stats.Analytics;

/** Reports that a push was shown in the notification bar: its type and trace. */
public class PushStatistic {

    public static void reportShow(BasePushMessage message, Context context) {
        if (message == null || context == null) {
            return;
        }
        Analytics.onEvent(context, "push_show_" + message.mType);
    }
}
