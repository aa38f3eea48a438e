/*
 * Declares one callback that hands over an app name, a ByteBuffer, its size and a report flag.
 */
package com.qihoo.livecloud.utils;

import java.nio.ByteBuffer;

public interface JTranserSEIUIDecodeNotify {
    public void onTransferSEINotify(String appname, ByteBuffer sei, int size, boolean bReport);
}
