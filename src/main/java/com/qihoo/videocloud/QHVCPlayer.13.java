package com.qihoo.videocloud;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.util.Arrays;
import java.util.Map;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private String mObjTag = "";

    private String mSign;

    private int mVideoStream = -1;

    private volatile int mSourceIndex;
    private String mHlsReferer;
    private String mHttpHeader;
    private String[] mSourceRids;
    private String[] mSource;

    private String mSn;
    private long shareStreamId = 0;

    private String mChannelId;
    private int mPlayType;

    private int mAdapterFlag = 0;
    private int bufferingEventNotifyDelayMS = 0;

    private String mScheduleUrl = "https://schedule.example/";
    private String mScheduleEncodeType = "h265";
    private String mStreamType = "all";
    private String mSessionId;
    private String mPlayScene;

    private int mDecodeMode = 10;
    private int mRenderMode = 0;
    private int mPlayMode = 0x1;
    private int previewDurationMillis = 0;
    private String decryptKey;
    private int decryptType;

    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;
    private int mAnalyzeSeiMode;

    private int mCloudCtrolMode = 1;

    private boolean mMute = false;

    private int mTransportProtocol = -1;

    private int mVodProgressCbGap;
    private int mSeekTo = 0;
    private boolean mSeekToAccurate = false;
    private int mSrcOutSide;
    QHVCPlayMonitor mPlayMonitor;

    private String mProductId;

    private PreStartStatus mPreStartStatus;
    private NetHelper mNetHelper;

    private QHVCSubtitleManager mQHVCSubtitleManager;

    /**
     * 设置数据源. 此函数只会调用一次
     *
     * @param playType  播放类型
     * @param rid       资源id, 可为空
     * @param sn        sn
     * @param channelId channelId
     * @param sign      签名串
     * @param options   自定义选项
     * @return 0 成功, 否则为错误码
     */
    private int setDataSource(int playType, @Nullable String rid, @NonNull String sn, @NonNull String channelId,
                              @NonNull String sign,
                              @Nullable Map<String, Object> options) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "[setDataSource] sn="+ sn + " playType=" + playTypeStr(playType));
        // A source can be set only once per instance; once mSn is non-empty, every later call of
        // any overload returns 1006 without changing state.
        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        if (TextUtils.isEmpty(sn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] sn is empty!!!");
            return 1006;
        }

        mPlayType = playType;
        // mSn is stored before channelId is checked, so a call that fails on an empty channelId
        // still counts as the one allowed call.
        mSn = sn;

        // This dereferences mPreStartStatus, and the subtitle call below uses
        // mQHVCSubtitleManager, so both must be non-null before this method runs. Scheduling is
        // marked done up front when none is needed.
        mPreStartStatus.isScheduleSuc = !isNeedSchedule();
        mChannelId = channelId;
        if (TextUtils.isEmpty(channelId)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] channelId is empty!!!");
            return 1006;
        }

        mSign = sign;

        // The NetHelper is created lazily. The lock is taken on the class, so creation is
        // serialized across all player instances.
        if (mNetHelper == null) {
            synchronized (NetHelper.class) {
                if (mNetHelper == null) {
                    mNetHelper = new NetHelper();
                }
            }
        }

        // The resource id is passed to the NetHelper only when it is non-empty.
        if (!TextUtils.isEmpty(rid)) {
            mNetHelper.setDataSource(rid, sn);
        }

        mQHVCSubtitleManager.setVideoPath(mSn);

        /* KEY_OPTION_ENABLE_ANALYZE_STREAM_DURATION */
        int maxAnalyzeDuration = 0;
        // The decode mode option changes only this local copy, and mDecodeMode stays as it was;
        // the copy is what initPlayerSetting receives.
        int decodeMode = mDecodeMode;
        if (options != null && !options.isEmpty()) {
            Object temp;
            PlayerLogger.i("QHVCPlayer", mObjTag, options.toString());

            /* KEY_OPTION_ENABLE_POSITION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.position");
            // Each option is read only when its value has the expected boxed type; anything else
            // is skipped without a log. A start position is kept only for play type 1.
            if (temp != null && (temp instanceof Integer)) {
                if (mPlayType == 1) {
                    mSeekTo = (int) temp;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option position invalid!");
                }
            }

            /* KEY_OPTION_ENABLE_POSITION_ACCURATE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.positionAccurate");
            if (temp != null && (temp instanceof Boolean)) {
                mSeekToAccurate = (boolean) temp;
            }

            /* KEY_OPTION_SCHEDULE_URL */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.scheduleUrl");
            if (temp != null && (temp instanceof String)) {
                mScheduleUrl = (String) temp;
            }

            /* KEY_OPTION_RENDER_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.renderMode");
            if (temp != null && (temp instanceof Integer)) {
                int value = (int) temp;
                // Render modes outside 0 to 2 are dropped silently, and mRenderMode keeps its
                // default of 0.
                if (value >= 0 && value <= 2) {
                    mRenderMode = value;
                }
            }

            /* KEY_OPTION_MUTE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (temp != null && (temp instanceof Boolean)) {
                mMute = (boolean) temp;
            }

            /* KEY_OPTION_PLAY_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.playMode");
            if (temp != null && temp instanceof Integer) {
                mPlayMode = (int) temp;
                // The mode is logged as bits, so 5 is shown as "0b101".
                PlayerLogger.i("QHVCPlayer", mObjTag, "set play mode: 0b" + Integer.toBinaryString(mPlayMode));
            }

            /* KEY_OPTION_STREAM_TYPE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.streamType");
            if (temp != null && (temp instanceof String)) {
                mStreamType = (String) temp;
            }

            /* KEY_OPTION_VOD_PREVIEW_DURATION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.previewDuration");
            if (temp != null && (temp instanceof Integer)) {
                // A preview duration is kept only for play type 0 and is logged as invalid for any
                // other type.
                if (mPlayType == 0) {
                    previewDurationMillis = (int) temp;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option preview duration invalid!");
                }
            }

            /* KEY_OPTION_ENABLE_DECODE_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            if (temp != null && (temp instanceof Integer)) {
                decodeMode = (int) temp;
            }

            /* KEY_OPTION_ENABLE_FORCE_P2P */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.force_p2p");
            // Any non-null value for this key is ignored apart from the warning.
            if (temp != null) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "com.qihoo.videocloud.QHVCPlayer.force_p2p not support");
            }

            /* KEY_OPTION_ENABLE_ANALYZE_STREAM_DURATION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.max_analyze_duration");
            if (temp != null && (temp instanceof Integer)) {
                maxAnalyzeDuration = (int) temp;
            }

            /* KEY_OPTION_ENABLE_SESSION_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.sessionId");
            if (temp != null && (temp instanceof String)) {
                String sessionId = (String) temp;
                // Empty strings are ignored, so an earlier value is kept rather than cleared. The
                // referer, decrypt key and product id options below follow the same rule.
                if (!TextUtils.isEmpty(sessionId)) {
                    mSessionId = sessionId;
                }
            }

            /* KEY_OPTION_TRANSPORT_PROTOCOL */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.transport_protocol");
            if (temp != null && (temp instanceof Integer)) {
                Integer transport = (Integer) temp;
                // Only 0, 1 or 2 are accepted. Otherwise mTransportProtocol stays -1, which means
                // no protocol was chosen.
                if (transport == 0 || transport == 1 || transport == 2) {
                    mTransportProtocol = transport;
                } else {
                    PlayerLogger.w("QHVCPlayer", "transport protocol invalid");
                }
            }

            /* com.qihoo.videocloud.QHVCPlayer.schedule_encode_type */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type");
            if (temp != null && (temp instanceof String)) {
                String encodeType = (String) temp;
                // Only "h264" and "h265" are accepted; any other string keeps the default "h265".
                if (TextUtils.equals(encodeType, "h264") || TextUtils.equals(encodeType, "h265")) {
                    mScheduleEncodeType = encodeType;
                }
            }

            /* KEY_OPTION_WRITE_STREAM */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.writeStream");
            if (temp != null && (temp instanceof Integer)) {
                Integer writeStream = (Integer) temp;
                if (writeStream == 0 || writeStream == 1) {
                    mSrcOutSide = writeStream;
                } else {
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_SRC_OUTSIDE config invalid");
                }
            }

            /* KEY_OPTION_HLS_REFERER */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.hls_referer");
            if (temp != null && (temp instanceof String)) {
                String hlsReferer = (String) temp;
                if (!TextUtils.isEmpty(hlsReferer)) {
                    mHlsReferer = hlsReferer;
                }
            }

            /* KEY_OPTION_HTTP_HEADER */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.http_header");
            // Each entry becomes "key:value\r\n" in the map's iteration order, so {A=1, B=2} gives
            // "A:1\r\nB:2\r\n". An empty map gives "", and a null key or value is written as
            // "null".
            if (temp != null && (temp instanceof Map)) {
                mHttpHeader = "";
                StringBuffer buf = new StringBuffer();
                Map<?, ?> headers = (Map<?, ?>) temp;
                for (Map.Entry<?, ?> entry : headers.entrySet()) {
                    buf.append(entry.getKey());
                    buf.append(":");
                    buf.append(entry.getValue());
                    buf.append("\r\n");
                }
                mHttpHeader = buf.toString();
            }

            /* KEY_OPTION_DECRYPT_TYPE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decrypt_type");
            if (temp != null && (temp instanceof Integer)) {
                decryptType = (int) temp;
            }

            /* KEY_OPTION_DECRYPT_KEY */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decrypt_key");
            if (temp != null && (temp instanceof String)) {
                String key = (String) temp;
                if (!TextUtils.isEmpty(key)) {
                    decryptKey = key;
                }
            }

            /* KEY_OPTION_ENABLE_ANALYZE_SEI */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei");
            if (temp != null && (temp instanceof Boolean)) {
                // The native settings take SEI flags as integers, so true is stored as 1 and false
                // as 0.
                mEnableAnalyzeSei = (boolean)temp ? 1 : 0;
            }

            /* KEY_OPTION_ENABLE_ANALYZE_SEI_DROPSEIOUTDATE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSeiDropSeiOutDate");
            if (temp != null && (temp instanceof Boolean)) {
                mEnableAnalyzeSeiDropSeiOutdate = (boolean)temp ? 1 : 0;
            }

            /* KEY_OPTION_ANALYZE_SEI_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.analyzeSeiMode");
            if (temp != null && (temp instanceof Integer)) {
                int mode = (int)temp;
                // Only 0 or 1 is accepted; other values are ignored without a log.
                if (mode >= 0 && mode <= 1) {
                    mAnalyzeSeiMode = mode;
                }
            }

            /* KEY_OPTION_BUFFERING_EVENT_NOTIFY_DELAY_MS */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.bufferingEventNotifyDelayMS");
            if (temp != null && (temp instanceof Integer)) {
                bufferingEventNotifyDelayMS = (int)temp;
            }

            /* KEY_OPTION_CLOUD_CONTROL_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.cloudControlMode");
            if (temp != null && (temp instanceof Integer)) {
                int mode = (int) temp;
                // Valid modes are 1 to 3. Out-of-range values are logged and the default of 1 is
                // kept.
                if (mode >= 1 && mode <= 3) {
                    mCloudCtrolMode = mode;
                } else {
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_CLOUD_CONTROL_MODE config invalid");
                }
            }

            /* KEY_OPTION_VOD_PROGRESS_CBGAP */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.VOD_PROGRESS_CBGAP");
            if (temp != null && (temp instanceof Integer)) {
                mVodProgressCbGap = (int) temp;
            }
            /* KEY_OPTION_PRODUCT_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.product_id");
            if (temp != null && (temp instanceof String)) {
                String productId = (String) temp;
                if (!TextUtils.isEmpty(productId)) {
                    mProductId = productId;
                }
            }

            /* KEY_OPTION_VIDEO_STREAM_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.video_stream_id");
            if (temp != null && (temp instanceof Integer)) {
                mVideoStream = (int) temp;
            }

            /* CloudControl shareStreamId*/
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.shareStreamId");
            // Only a Long is accepted here, so passing the Integer 5 leaves shareStreamId at 0.
            if (temp != null && (temp instanceof Long)) {
                shareStreamId = (long) temp;
            }

            /* KEY_OPTION_ADAPTER_FLAG */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.adapter_flag");
            if (temp != null && (temp instanceof Integer)) {
                mAdapterFlag = (int) temp;
            }

            /* KEY_OPTION_PLAYSCENE */
            temp = options.get("playscene");
            if (temp != null && (temp instanceof String)) {
                String playscene = (String) temp;
                if (!TextUtils.isEmpty(playscene)) {
                    mPlayScene = playscene;
                }
            }
        }

        // This is reached only after every check has passed, so a failed call never initializes
        // the player or moves it to state 1.
        initPlayerSetting(maxAnalyzeDuration, decodeMode);
        setCurState(1);

        return 0;
    }

    @Override
    public int setDataSource(int playType, @NonNull String sn, @NonNull String channelId) {
        // This overload passes a null options map, so every option keeps its field default.
        return setDataSource(playType, sn, channelId, (Map<String, Object>) null);
    }

    @Override
    public int setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @Nullable Map<String, Object> options) {
        // An empty string is passed as the fourth argument.
        return setDataSource(playType, sn, channelId, "", options);
    }

    @Override
    public int setDataSource(int playType, @Nullable String[] rid, @NonNull String[] sn, int defaultIndex,
                             @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) {
        // Multi-source input is accepted only for play type 1, the VOD type named in the log. Both
        // arrays must be non-null and the same length, and defaultIndex must be a valid index; for
        // three sources that is 0 to 2.
        if (playType != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
            return 1006;
        }

        if (rid == null || sn == null) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid or sn is null");
            return 1006;
        }

        if (rid.length != sn.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid.length != sn.length");
            return 1006;
        }

        if (defaultIndex < 0 || defaultIndex >= sn.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] defaultIndex < 0 || defaultIndex >= sources.length");
            return 1006;
        }

        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setDataSource. rids = " + Arrays.toString(rid) + ", sources = " + Arrays.toString(sn));
        // The caller's arrays are kept as given, not copied, and are stored before the inner call
        // runs, so they stay set even if that call returns an error.
        mSourceRids = rid;
        mSource = sn;
        mSourceIndex = defaultIndex;

        int ret = setDataSource(playType, rid[defaultIndex], sn[defaultIndex], channelId, sign, options);
        // Reading the field once into a local means the null check and the stat call see the same
        // monitor. The stat is recorded whatever the inner call returned.
        QHVCPlayMonitor playMonitor = mPlayMonitor;
        if (playMonitor != null) {
            playMonitor.stat(2, defaultIndex, 0, sn);
        }
        return ret;
    }

    @Override
    public int stop() {
        // This is the same as calling stop with an argument of 0.
        return stop(0);
    }

    public static boolean isDefaultPlayBackRate(float rate) {
        // The open interval (0.95, 1.05) counts as normal speed, so 1.04 returns true and 1.05
        // returns false.
        return  (rate > 0.95f && rate < 1.05f);
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }

}
