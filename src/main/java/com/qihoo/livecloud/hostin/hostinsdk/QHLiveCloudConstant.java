/*
 * Collects the shared string and integer constants of the host-in layer. These cover log tags,
 * provider names compared with the configured isp, client roles, quality levels, render and stream
 * modes, video formats, and the codes for voice effects and warnings. The values carry no behavior
 * of their own; their meaning rests on the code that compares or forwards them. Two enums wrap an
 * int, so callers pass getValue() rather than the ordinal.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

public class QHLiveCloudConstant {
    public static final String TAG = "LiveCloudHostIn";
    public static final String PLAYER_TAG = "LiveCloudHostInPlayer";
    /**
     * QHLiveCloudEngine compares ISP_AGORA and ISP_ZEGO with equals, so the case must match
     * exactly. It compares ISP_360LIVECLOUD with equalsIgnoreCase, so "qlive" also selects it.
     */
    public static final String ISP_AGORA = "agora";
    public static final String ISP_ZEGO = "zego";
    public static final String ISP_360LIVECLOUD = "Qlive";
    /**
     * These role strings are separate from the CLIENT_ROLE ints below, and nothing here maps one
     * set to the other.
     */
    public static final String ROLE_GUEST = "guest";
    public static final String ROLE_BROADCASTER = "anchor";

    /**
     * The values 1, 2 and 8 are distinct powers of two, so no role shares a bit with another.
     */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int CLIENT_ROLE_GUEST = 8;
    public static final int AUDIENCE_LATENCY_LEVEL_LOW_LATENCY = 1;
    public static final int AUDIENCE_LATENCY_LEVEL_ULTRA_LOW_LATENCY = 2;
    public static final int ERR_PARAM_TYPE_TRANSFORM_ERROR = -101;
    public static final int ERR_SCHEDULE_NEED_UPDATEVERSION = 417;
    public static final int ERR_SCHEDULE_OK = 0;
    public static final int ERR_SCHEDULE_ERROR = -1;
    public final static int RENDER_MODE_HIDDEN = 1;
    public final static int RENDER_MODE_FIT = 2;
    public final static int RENDER_MODE_ADAPTIVE = 3;
    public final static int STREAM_MODE_SEPARATE = 1;
    public final static int STREAM_MODE_COMBINE = 2;
    public static final int HARDWARE_ENCODER = 0;
    public static final int SOFEWARE_ENCODER = 1;

    /**
     * The numeric order is not the order of quality: MEDIUM is 2, after LOW at 1. Compare these by
     * equality, not by size.
     */
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;
    public static final int VIDEO_STREAM_MEDIUM = 2;
    /**
     * These match the RtcNetwork values 0 through 6 one for one, so a value from either set reads
     * the same in the other.
     */
    public static final int QUALITY_UNKNOWN = 0;
    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
    public static final int QUALITY_VBAD = 5;
    public static final int QUALITY_DOWN = 6;
    public static final String KEY_ENABLE_RTMP_STREAM = "enableRtmpStream";
    public static final int QUALITY_REPORT_FORMAT_JSON = 0;
    public static final int QUALITY_REPORT_FORMAT_HTML = 1;
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /**
     * Each filter sets a different single bit, so a combined mask can be tested with a bitwise AND
     * per level.
     */
    public static final int LOG_FILTER_CONSOLE = 0x8000;
    public static final int LOG_FILTER_DEBUG = 0x0800;
    public static final int LOG_FILTER_INFO = 0x0001;
    public static final int LOG_FILTER_WARNING = 0x0002;
    public static final int LOG_FILTER_ERROR = 0x0004;

    /**
     * Interface fields are implicitly public, static and final, so these are reachable as
     * QHLiveCloudConstant.RtcNetwork constants despite having no public modifier.
     */
    public static interface RtcNetwork {
        static final int Rtc_Quality_Unknown = 0x00;
        static final int Rtc_Quality_Excellent = 0x01;
        static final int Rtc_Quality_Good = 0x02;
        static final int Rtc_Quality_Poor = 0x03;
        static final int Rtc_Quality_Bad = 0x04;
        static final int Rtc_Quality_VBad = 0x05;
        static final int Rtc_Quality_Down = 0x06;
    }

    /**
     * The numbering starts at 1, so 0 matches no format in this set.
     */
    public interface VideoFormat {
        int I420 = 1;
        int ARGB = 2;
        int NV21 = 3;
        int RGBA = 4;
    }

    /**
     * Here the values equal the ordinals 0 to 2, but getValue stays correct if the constants are
     * reordered, while ordinal() would change.
     */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE(0),
        ORIENTATION_MODE_FIXED_LANDSCAPE(1),
        ORIENTATION_MODE_FIXED_PORTRAIT(2);

        private int value;

        ORIENTATION_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * getValue returns frames per second and is not the ordinal. For example,
     * FRAME_RATE_FPS_24.getValue() is 24, while its ordinal is 4.
     */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30);

        private int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Key strings are matched by exact text, so a change in case or spelling makes the lookup
     * miss.
     */
    public interface Options {
        String KEY_AUDIO_ENCODER_SAMPLERATE = "audio_encoder_samplerate";
        String KEY_RTC_LOG_PATH = "rtc_log_path";
        String KEY_RTC_LOG_FILESIZE_INKB = "rtc_log_fileSizeInKB";
    }

    /**
     * These three take their numbers from framework resource ids in android.R rather than from
     * literals, so their values follow the platform's R class.
     */
    public static final int CHAT_BEAUTIFIER_MAGNETIC = android.R.attr.transcriptMode;
    public static final int CHAT_BEAUTIFIER_FRESH = android.R.attr.foregroundGravity;
    public static final int CHAT_BEAUTIFIER_VITALITY = android.R.attr.popupMenuStyle;

    /**
     * VOICE_BEAUTIFIER_OFF, AUDIO_EFFECT_OFF and VOICE_CONVERSION_OFF all share the value 0.
     */
    public static final int VOICE_BEAUTIFIER_OFF = 0x00000000;
    public static final int PITCH_CORRECTION = 0x02040100;
    public static final int TIMBRE_TRANSFORMATION_MELLOW = 0x01030300;
    public static final int TIMBRE_TRANSFORMATION_FALSETTO = 0x01030400;
    public static final int TIMBRE_TRANSFORMATION_FULL = 0x01030500;
    public static final int TIMBRE_TRANSFORMATION_CLEAR = 0x01030600;
    public static final int TIMBRE_TRANSFORMATION_RESOUNDING = 0x01030700;
    public static final int TIMBRE_TRANSFORMATION_RINGING = 0x01030800;

    public static final int AUDIO_EFFECT_OFF = 0;
    public static final int VOICE_CONVERSION_OFF = 0;
    public static final int SINGING_BEAUTIFIER = 0x01020100;
    /**
     * Like the CHAT_BEAUTIFIER values, these two come from android.R style ids rather than
     * hexadecimal literals.
     */
    public static final int TIMBRE_TRANSFORMATION_VIGOROUS = android.R.style.TextAppearance_Holo_Medium_Inverse;
    public static final int TIMBRE_TRANSFORMATION_DEEP = android.R.style.TextAppearance_Material_Notification_Info;
    public static final int ROOM_ACOUSTICS_VOCAL_CONCERT = 0x02010200;
    public static final int ROOM_ACOUSTICS_STUDIO = 0x02010300;
    public static final int ROOM_ACOUSTICS_PHONOGRAPH = 0x02010400;
    public static final int ROOM_ACOUSTICS_VIRTUAL_STEREO = 0x02010500;
    public static final int ROOM_ACOUSTICS_SPACIAL = 0x02010600;
    public static final int ROOM_ACOUSTICS_ETHEREAL = 0x02010700;
    public static final int ROOM_ACOUSTICS_3D_VOICE = 0x02010800;
    public static final int ROOM_ACOUSTICS_KTV = 0x02010100;
    public static final int STYLE_TRANSFORMATION_RNB = 0x02030100;
    public static final int STYLE_TRANSFORMATION_POPULAR = 0x02030200;

    public static final int VOICE_CHANGER_NEUTRAL = 0x03010100;
    public static final int VOICE_CHANGER_SWEET = 0x03010200;
    public static final int VOICE_CHANGER_SOLID = 0x03010300;
    public static final int VOICE_CHANGER_BASS = 0x03010400;
    public static final int VOICE_CHANGER_EFFECT_UNCLE = 0x02020100; // 大叔
    public static final int VOICE_CHANGER_EFFECT_PIGKING = 0x02020600; // 猪王
    public static final int VOICE_CHANGER_EFFECT_HULK = 0x02020700; // 绿巨人
    public static final int VOICE_CHANGER_EFFECT_OLDMAN = 0x02020200; // 老人
    public static final int VOICE_CHANGER_EFFECT_BOY = 0x02020300; // 男孩
    public static final int VOICE_CHANGER_EFFECT_SISTER = 0x02020400; // 姐姐
    public static final int VOICE_CHANGER_EFFECT_GIRL = 0x02020500; // 女孩

    /**
     * Warning codes are plain ints compared by value. None of them equals an ERR_SCHEDULE or
     * ERR_PARAM code above.
     */
    public static final int WARN_PENDING = 20;
    public static final int WARN_NO_AVAILABLE_CHANNEL = 103;
    public static final int WARN_LOOKUP_CHANNEL_TIMEOUT = 104;
    public static final int WARN_LOOKUP_CHANNEL_REJECTED = 105;
    public static final int WARN_OPEN_CHANNEL_TIMEOUT = 106;
    public static final int WARN_OPEN_CHANNEL_REJECTED = 107;
    public static final int WARN_SWITCH_LIVE_VIDEO_TIMEOUT = 111;
    public static final int WARN_SET_CLIENT_ROLE_TIMEOUT = 118;
    public static final int WARN_SET_CLIENT_ROLE_NOT_AUTHORIZED = 119;
    public static final int WARN_AUDIO_MIXING_OPEN_ERROR = 701;
    public static final int WARN_ADM_RUNTIME_PLAYOUT_WARNING = 1014;
    public static final int WARN_ADM_RUNTIME_RECORDING_WARNING = 1016;
    public static final int WARN_ADM_RECORD_AUDIO_SILENCE = 1019;
    public static final int WARN_ADM_PLAYOUT_MALFUNCTION = 1020;
    public static final int WARN_ADM_RECORD_MALFUNCTION = 1021;
    public static final int WARN_APM_HOWLING = 1051;
}
