/*
 * Returns at once unless GlobalConfig.isDebug is true, and otherwise passes the tag and message to
 * Logger.i. Every method here works the same way, including d, w, e, v and first, so the method
 * chosen changes nothing in the output and no level reaches Logger except info.
 */
package com.qihoo.qchatkit.push;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.util.Logger;

/**
 * 日志管理类。封装了 ALog 的接口，方便替换日志实现类
 */
public class ALog {

    public static void i(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }

    public static void d(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }

    public static void w(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }

    public static void v(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }

    public static void first(String tag, String msg){
        if(!GlobalConfig.isDebug)
            return;

        Logger.i(tag, msg);
    }
}
