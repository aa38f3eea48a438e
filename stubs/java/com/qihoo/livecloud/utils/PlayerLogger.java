package com.qihoo.livecloud.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the live-cloud player SDK's log (the SDK is not served by any registry). The
 * player's lines go through the SDK's common log {@link Logger} (v/d/i/w/e, to the system log);
 * a line that names its player (by object tag or id) has the name put before the message.
 */
public class PlayerLogger extends Logger {

    public static void v(String tag, String objTag, String msg) { Logger.v(tag, objTag + " " + msg); }

    public static void d(String tag, String objTag, String msg) { Logger.d(tag, objTag + " " + msg); }

    public static void i(String tag, String objTag, String msg) { Logger.i(tag, objTag + " " + msg); }

    public static void w(String tag, String objTag, String msg) { Logger.w(tag, objTag + " " + msg); }

    public static void e(String tag, String objTag, String msg) { Logger.e(tag, objTag + " " + msg); }

    public static void i(String tag, long playerId, String msg) { Logger.i(tag, playerId + " " + msg); }
}
