package com.bralefen.utils;

/**
 * One snapshot of the values a signed request names in its query (user, device, network,
 * version, a random number and the time), so that the guid signs the same values.
 */
public class ExtraInfo {
    public String userid;
    public String deviceId;
    public String network;
    public String version;
    public String rand;
    public String time;
}
