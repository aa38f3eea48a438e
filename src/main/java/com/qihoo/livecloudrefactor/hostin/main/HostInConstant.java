/*
 * Holds shared settings for the host-in link feature: service endpoints, string keys, permission
 * request codes, video capture and profile settings, and a peer limit. Its one piece of shared
 * mutable state, linkUidSet, is written by HostInCallback as users join, go offline or leave the
 * channel.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import java.util.HashSet;

public class HostInConstant {
    public static final String TAG = "link_log";
    public static final String PROTOCOL_ROOM_LIST = "http://203.0.113.1:443/roomlist";
    public static final String PROTOCOL_JOIN_ROOM = "http://203.0.113.1:443/update";
    public static final String PROTOCOL_LEAVE_ROOM = "http://203.0.113.1:443/leave";

    public static final String KEY_CHANNEL_NAME = "key_channel_name";
    public static final String KEY_VIDEO_CAPTURE = "key_video_capture";
    public static final String KEY_STREAM_MODE = "key_stream_mode";


    public static final int BASE_VALUE_PERMISSION = 0x01;
    /**
     * 1 << 1 gives 2, so the audio, camera and storage request codes are 2, 3 and 4 and stay
     * distinct.
     */
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = BASE_VALUE_PERMISSION << 1;
    public static final int PERMISSION_REQ_ID_CAMERA = 3;
    public static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 4;
    public static final VideoCapture CURR_VIDEO_CAPTURE = VideoCapture.RECORD_ONPREVIEWFRAME;
    public static final int DEFAULT_PROFILE_IDX = 3;

    public static final boolean USE_BRALEFEN_DRAW = true;
    /**
     * The array is not final, so both the reference and its entries can be changed at runtime.
     */
    public static int[] VIDEO_PROFILES = {22, 23, 30, 32, 33, 35, 38, 42, 45, 47, 48, 50, 52};

    public static final int MAX_PEER_COUNT = 3;

    /**
     * The set is static and unsynchronized. HostInCallback adds and removes uids in it directly
     * from its engine callbacks.
     */
    public static HashSet<String> linkUidSet = new HashSet<>();


    public static class PrefManager {
        public static final String PREF_PROPERTY_PROFILE_IDX = "pref_profile_index";
    }

    public enum VideoCapture {
        RECORD_ONPREVIEWFRAME,
        RECORD_GPU
    }
}
