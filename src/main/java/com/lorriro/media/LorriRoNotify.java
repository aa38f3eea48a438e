/*
 * Integer constants: notification ids from 0x01 to 0x0c and from 0x13 to 0x16, two surface kind
 * values and one demux thread message code.
 */
package com.lorriro.media;

public class LorriRoNotify {
    public static final int NOTIFY_DEFAULT_ERROR = 0x01;
    public static final int NOTIFY_HWCODEC_ERROR = 0x02;
    public static final int NOTIFY_PREPARED = 0x03;
    public static final int NOTIFY_NEEDSURFACE = 0x04;
    public static final int NOTIFY_SURFACECHANGED = 0x05;
    public static final int NOTIFY_STARTED = 0x06;
    public static final int NOTIFY_PLAYSUCCESS = 0x07;
    public static final int NOTIFY_DEMUXEND = 0x08;
    public static final int NOTIFY_COMPLETE = 0x09;
    public static final int NOTIFY_GETCURPOS = 0x0a;
    public static final int NOTIFY_LOADINGSTART = 0x0b;
    public static final int NOTIFY_LOADINGEND = 0x0c;
    /**
     * The ids jump from 0x0c to 0x13, so 0x0d through 0x12 are not defined here.
     */
    public static final int NOTIFY_BPS = 0x13;
    public static final int NOTIFY_FPS = 0x14;
    public static final int NOTIFY_SEIDELAY = 0x15;
    public static final int NOTIFY_VIDEO_FRAME = 0x16;


    public static final int SLSurface_Soft = 0;
    public static final int SLSurface_HW = 1;

    public static final int DEMUX_THREAD_MSG_SEEK = 1001;


}
