package com.bralefen.detail;

/** The live room's "more" menu icons as the cloud control's "live_icon_config" sends them (a JSON value). */
public class LiveMoreConfig {

    public static final LiveMoreConfig instance = new LiveMoreConfig();

    private volatile String config;

    public void parseConfig(String value) {
        config = value;
    }
}
