package com.bralefen.live.info;

/** The hardware live settings of the cloud control's "hardware_config" (read with JSON). */
public class LiveConfig {
    public int facescale;
    public int livelowbit;
    public int livelargebit;
    public int showviewtype = -1;
    public int showpnggift = -1;
}
