package com.qihoo.livecloud.config;

import org.json.JSONObject;

/**
 * Stand-in for the player SDK's settings: the switches and thresholds a player reads from the
 * cloud-control JSON (each under its own name as the key; unset values 0). A user's JSON is laid
 * over a copy of the cloud settings. A JSON text that does not parse gives null.
 */
public class PlayerSettings implements Cloneable {
    private int use_hw_decode;
    private int use_hw_record;
    private int use_qy265dec;
    private int use_lent265decode;
    private int switch_buffering_first;
    private int open_addgroup;
    private int gp_play_state_upload;
    private int filter_enable;
    private int filter_mode;
    private float filter_brightness;
    private float filter_contrast;
    private float filter_saturation;
    private int av_diff_warning_threshold;
    private int av_sync_statistics_duration;
    private int max_analyze_duration;

    public static PlayerSettings fromJsonStr(String json, int mode) {
        return internalFromJsonStr2(new PlayerSettings(), json, mode);
    }

    public static PlayerSettings internalFromJsonStr2(PlayerSettings base, String json, int mode) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            PlayerSettings s = base != null ? (PlayerSettings) base.clone() : new PlayerSettings();
            s.use_hw_decode = o.optInt("use_hw_decode", s.use_hw_decode);
            s.use_hw_record = o.optInt("use_hw_record", s.use_hw_record);
            s.use_qy265dec = o.optInt("use_qy265dec", s.use_qy265dec);
            s.use_lent265decode = o.optInt("use_lent265decode", s.use_lent265decode);
            s.switch_buffering_first = o.optInt("switch_buffering_first", s.switch_buffering_first);
            s.open_addgroup = o.optInt("open_addgroup", s.open_addgroup);
            s.gp_play_state_upload = o.optInt("gp_play_state_upload", s.gp_play_state_upload);
            s.filter_enable = o.optInt("filter_enable", s.filter_enable);
            s.filter_mode = o.optInt("filter_mode", s.filter_mode);
            s.filter_brightness = (float) o.optDouble("filter_brightness", s.filter_brightness);
            s.filter_contrast = (float) o.optDouble("filter_contrast", s.filter_contrast);
            s.filter_saturation = (float) o.optDouble("filter_saturation", s.filter_saturation);
            s.av_diff_warning_threshold = o.optInt("av_diff_warning_threshold", s.av_diff_warning_threshold);
            s.av_sync_statistics_duration = o.optInt("av_sync_statistics_duration", s.av_sync_statistics_duration);
            s.max_analyze_duration = o.optInt("max_analyze_duration", s.max_analyze_duration);
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    public int getUse_hw_decode() { return use_hw_decode; }

    public int getUse_hw_record() { return use_hw_record; }

    public int getUse_qy265dec() { return use_qy265dec; }

    public int getUse_lent265decode() { return use_lent265decode; }

    public int getSwitch_buffering_first() { return switch_buffering_first; }

    public int getOpen_addgroup() { return open_addgroup; }

    public int getGp_play_state_upload() { return gp_play_state_upload; }

    public int getFilter_enable() { return filter_enable; }

    public int getFilter_mode() { return filter_mode; }

    public float getFilter_brightness() { return filter_brightness; }

    public float getFilter_contrast() { return filter_contrast; }

    public float getFilter_saturation() { return filter_saturation; }

    public int getAv_diff_warning_threshold() { return av_diff_warning_threshold; }

    public int getAv_sync_statistics_duration() { return av_sync_statistics_duration; }

    public int getMax_analyze_duration() { return max_analyze_duration; }

    public void setMax_analyze_duration(int value) { this.max_analyze_duration = value; }
}
