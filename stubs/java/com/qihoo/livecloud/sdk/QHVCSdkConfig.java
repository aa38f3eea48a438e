package com.qihoo.livecloud.sdk;

import android.content.Context;

/**
 * Stand-in for the live-cloud SDK's configuration (the SDK is not served by any registry): the
 * values the app sets through the builder, read back by the recorder, player and crash handler.
 */
public class QHVCSdkConfig {
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String machineId;
    private volatile String userId;
    private final DebugUtils debugUtils;

    private QHVCSdkConfig(Builder b) {
        context = b.context;
        appId = b.appId;
        appVersion = b.appVersion;
        machineId = b.machineId;
        userId = b.userId;
        debugUtils = b.debugUtils;
    }

    public Context getContext() {
        return context;
    }

    /** The business id is the app id the app registered with. */
    public String getBusinessId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The app sets no schedule address of its own, so the player keeps its default. */
    public String getScheduleUrl() {
        return null;
    }

    /** No statistics id is set through the builder, so the first-frame and duration reports are skipped. */
    public String getGodSeesBsid() {
        return null;
    }

    /** The network type is not set through the builder. */
    public String getNetworkType() {
        return null;
    }

    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    @Override
    public String toString() {
        return "QHVCSdkConfig{appId=" + appId + ", appVersion=" + appVersion + ", machineId=" + machineId
                + ", userId=" + userId + "}";
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appVersion;
        private String machineId;
        private String userId;
        private DebugUtils debugUtils;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }

        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}
