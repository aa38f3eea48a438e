package com.qihoo.livecloud.livekit.api;

import android.content.Context;

/**
 * Stand-in for the live-cloud SDK's advanced publishing kit: one shared instance, fixed by the
 * first getInstance call, that keeps the media, publish and schedule settings it is given. No
 * stream is published (see {@link QHVCLiveKit}).
 */
public class QHVCLiveKitAdvanced extends QHVCLiveKit {
    private static QHVCLiveKitAdvanced instance;

    private QHVCMediaSettings mediaSettings;
    private QHVCPublishSettings publishSettings;
    private int hardEncodeWidth;
    private int hardEncodeHeight;
    private String testScheduleUrl;
    private String publishStatsInfo;

    private QHVCLiveKitAdvanced(Context context) {
        super(context);
    }

    public static synchronized QHVCLiveKitAdvanced getInstance(Context context) {
        if (instance == null) {
            instance = new QHVCLiveKitAdvanced(context);
        }
        return instance;
    }

    public void setMediaSettings(QHVCMediaSettings settings) {
        mediaSettings = settings;
    }

    public void setPublishSettings(QHVCPublishSettings settings) {
        publishSettings = settings;
    }

    public void setHardEncodeSize(int width, int height) {
        hardEncodeWidth = width;
        hardEncodeHeight = height;
    }

    public void setTestScheduleUrl(String url) {
        testScheduleUrl = url;
    }

    public void setPublishStatsInfo(String statsInfo) {
        publishStatsInfo = statsInfo;
    }
}
