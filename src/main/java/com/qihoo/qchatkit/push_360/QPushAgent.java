package com.qihoo.qchatkit.push_360;

import android.content.Context;
import android.content.Intent;

/**
 * The group chat's side of the push service: tells QPushHandlerService (through start intents)
 * whether the app is in front and when cached push messages may be shown, and unbinds the user
 * from the push client on logout.
 */
public class QPushAgent {

    /** Starts the handler service, which binds the logged-in user as the push alias. */
    public static void initPush(Context context) {
        startService(context, new Intent(context, QPushHandlerService.class));
    }

    /** Asks the handler service to show the push messages it has cached. */
    public static void showNotice(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, QPushHandlerService.class);
        intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ShowNoticeMark);
        startService(context, intent);
    }

    /** In front (1) no push notice is shown and the shown ones are cleared; in back (0) they are. */
    public static void sendForeMarkToService(Context context, boolean isForeground) {
        if (context == null) return;
        Intent intent = new Intent(context, QPushHandlerService.class);
        intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ForeMark);
        intent.putExtra(QPushHandlerService.ForeTag, isForeground ? 1 : 0);
        startService(context, intent);
    }

    public static void logout(Context context) {
        QPushHandlerService.logout(context);
    }

    private static void startService(Context context, Intent intent) {
        if (context == null) return;
        try {
            context.startService(intent);
        } catch (Throwable ignore) {
            // a background start may be refused; the next call tries again
        }
    }
}
