package com.bralefen.cloudcontrol;

/** Whether the go-live page may change the live's cover image (the cloud control's "start_live_change_image"). */
public class PrepareLiveConfigManager {

    private static volatile String config;

    public static void setConfig(String value) {
        config = value;
    }
}
