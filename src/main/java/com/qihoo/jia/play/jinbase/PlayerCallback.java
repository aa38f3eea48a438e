/*
 * Callback interface handed to JPlayer.init: onPlayerMsg delivers an int message type, matched
 * against the constants below, with two long parameters, while onUpdateStatus delivers playback
 * statistics for an instance.
 */
package com.qihoo.jia.play.jinbase;

public interface PlayerCallback {

    int JPLAYER_MSG_OPEN_SUCCESS = 1;
    int JPLAYER_MSG_OPEN_FAILED = 3;
    int JPLAYER_MSG_SET_SUCCESS = 2;
    int JPLAYER_MSG_SET_FAILED = 4;
    int JPLAYER_MSG_START_SUCCESS = 10;
    int JPLAYER_MSG_NORMAL = 100;

    /**
     * Negative codes report video, subscription, session and recording events; positive ones
     * report open, set and start results.
     */
    int JPLAYER_MSG_VIDEO_IS_READY = -999;
    int JPLAYER_MSG_VIDEO_RESOLUTION = -998;

    int JPLAYER_MSG_SUBSCRIBE_FAILED = -1000;
    int JPLAYER_MSG_NO_INIT_FAIL = -1001;
    int JPLAYER_MSG_SESSION_CONNECTED = -978;
    int JPLAYER_MSG_SESSION_CLOSED = -979;

    int JPLAYER_MSG_RECORD_TIMER = -977;
    int JPLAYER_MSG_RECORD_INVALID_FILE = -987;
    int JPLAYER_MSG_RECORD_ENDSTREAM = -988;
    int JPLAYER_MSG_RECORD_ERROR = -989;

    void onPlayerMsg(int instance, int msgType, long wParam, long lParam, int extraInfo);
    void onUpdateStatus(int instance, int bitrate, int fps, int width, int height, int delay, int size, int pts, int recv,
                        int send);
}
