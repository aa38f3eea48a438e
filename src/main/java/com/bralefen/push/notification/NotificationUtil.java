package com.bralefen.push.notification;

import android.content.Context;
import android.content.res.Configuration;

/** Whether the notification bar is dark: the system's night mode is on. */
class NotificationUtil {

    static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
