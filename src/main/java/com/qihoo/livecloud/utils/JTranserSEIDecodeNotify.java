/*
 * Declares one callback taking an app name, pts, size and report flag.
 */
package com.qihoo.livecloud.utils;

public interface JTranserSEIDecodeNotify {
    public void onTransferSEINotify(String appname, long pts, int size, boolean bReport);
}
