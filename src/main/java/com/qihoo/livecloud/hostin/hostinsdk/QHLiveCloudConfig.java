/*
 * Holds host-in settings for the whole process: one LiveCloudConfig and two indexed HostinConfig
 * slots. The instance is built through a holder class on the first getInstance call, so no locking
 * is needed. setHostinConfig ignores an index outside 0..1 and logs an error. The index getters
 * read the array directly and return null for an empty slot. QHLiveCloudEngine reads slot 0 for
 * the isp, app id and token.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;

public class QHLiveCloudConfig {
    private LiveCloudConfig mLiveCloudConfig;
    /**
     * Fixed at two slots. getHostinConfig returns this array itself, so callers can replace slots
     * without the bounds check in setHostinConfig.
     */
    private HostinConfig[] mHostinConfig = new HostinConfig[2];
    public static final int H264 = 0;
    public static final int H265 = 1;

    private QHLiveCloudConfig() {
    }

    public void setHostinConfig(int index, HostinConfig hostinConfig) {
        if (index < 0 || index >= mHostinConfig.length) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "LiveCloudHostIn, setHostinConfig error indexOutOfBounds, index: " + index);
            return;
        }
        mHostinConfig[index] = hostinConfig;
    }


    public static QHLiveCloudConfig getInstance() {
        return QHLiveCloudConfigHold.instance;
    }

    private static class QHLiveCloudConfigHold {
        private static QHLiveCloudConfig instance = new QHLiveCloudConfig();
    }

    public HostinConfig[] getHostinConfig() {
        return mHostinConfig;
    }

    public String getMainAddr(int index) {
        // Unlike setHostinConfig, this getter does no bounds check. An index other than 0 or 1
        // throws ArrayIndexOutOfBoundsException, and an unset slot gives null. The getters below
        // follow the same rule.
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.mainAddr : null;
    }

    public String getSN(int index) {
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.sn : null;
    }

    public String getToken(int index) {
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.mToken : null;
    }

    public String getAppid(int index) {
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.mAppId : null;
    }

    public String getIsp(int index) {
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.mIsp : null;
    }

    public String getAesKey(int index) {
        HostinConfig config = mHostinConfig[index];
        return config != null ? config.mAesKey : null;
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return mLiveCloudConfig;
    }

    public void setLiveCloudConfig(LiveCloudConfig config) {
        mLiveCloudConfig = config;
    }

    /**
     * Only mainAddr and sn can change after construction. getStreamId and setStreamId read and
     * write sn, the same field that getSN(index) returns.
     */
    public static class HostinConfig {
        private String mAppId;
        private String mIsp;
        private String mToken;
        private String mAesKey;
        private String mainAddr;
        private String sn;

        /**
         * sn comes before mainAddr in this parameter list, so callers must keep that order when
         * passing the last two values.
         */
        public HostinConfig(String appID, String isp, String Token, String AESKey, String sn, String mainAddr) {
            this.mAppId = appID;
            this.mIsp = isp;
            this.mToken = Token;
            this.mAesKey = AESKey;
            this.sn = sn;
            this.mainAddr = mainAddr;
        }

        public String getMainAddr() {
            return mainAddr;
        }

        public void setMainAddr(String mainAddr) {
            this.mainAddr = mainAddr;
        }

        public String getStreamId() {
            return sn;
        }

        public void setStreamId(String sn) {
            this.sn = sn;
        }

    }
}
