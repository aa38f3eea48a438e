package com.bralefen.detail;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The watch page's settings from cloud control (ControlManageHelper hands the value to
 * parseConfig): whether the mini (small window) size is offered, the video scale switch for a part
 * of the users and its vertical scale, the scroll barrier experiment, the feature guide, and the
 * player's stream analyse time. Until a value arrives, and for keys it lacks, the defaults hold.
 */
public class WatchConfig {

    public static final WatchConfig instance = new WatchConfig();

    static final int DEFAULT_MAX_ANALYZE_DURATION = 2000;

    private volatile boolean miniSizeSupported = true;
    private volatile boolean videoScaleOn;
    /**
     * Users whose uid ends with one of these get the video scale; empty means every user.
     */
    private volatile String[] videoScaleEndNumbers = new String[0];
    private volatile float videoScaleY = 1f;
    private volatile boolean scrollBarrierExperiment;
    private volatile boolean featureGuideEnabled = true;
    private volatile int maxAnalyzeDuration = DEFAULT_MAX_ANALYZE_DURATION;

    /**
     * Reads the JSON value of the setting; an unreadable value leaves everything as it was.
     */
    public void parseConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(value);
        } catch (Exception e) {
            return;
        }
        miniSizeSupported = json.optBoolean("mini_size", miniSizeSupported);
        videoScaleOn = json.optBoolean("video_scale", videoScaleOn);
        String ends = json.optString("video_scale_end_number", null);
        if (ends != null) {
            videoScaleEndNumbers = TextUtils.isEmpty(ends.trim()) ? new String[0] : ends.trim().split("\\s*,\\s*");
        }
        videoScaleY = (float) json.optDouble("video_scale_y", videoScaleY);
        scrollBarrierExperiment = json.optBoolean("scroll_barrier", scrollBarrierExperiment);
        featureGuideEnabled = json.optBoolean("feature_guide", featureGuideEnabled);
        int duration = json.optInt("max_analyze_duration", maxAnalyzeDuration);
        maxAnalyzeDuration = duration > 0 ? duration : DEFAULT_MAX_ANALYZE_DURATION;
    }

    public static boolean isMiniSizeSupported() {
        return instance.miniSizeSupported;
    }

    public static boolean isVideoScaleEnabled(String uid) {
        if (!instance.videoScaleOn) {
            return false;
        }
        String[] ends = instance.videoScaleEndNumbers;
        if (ends.length == 0) {
            return true;
        }
        if (uid == null) {
            return false;
        }
        for (String end : ends) {
            if (!end.isEmpty() && uid.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    public static float getVideoScaleY() {
        return instance.videoScaleY;
    }

    public static boolean isScrollBarrierExperiment() {
        return instance.scrollBarrierExperiment;
    }

    public static boolean isFeatureGuideEnabled() {
        return instance.featureGuideEnabled;
    }

    public static int getMaxAnalyzeDuration() {
        return instance.maxAnalyzeDuration;
    }
}
