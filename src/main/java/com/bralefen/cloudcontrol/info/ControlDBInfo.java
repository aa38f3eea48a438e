package com.bralefen.cloudcontrol.info;

/**
 * One stored cloud-control entry: its key and value as the config answer gave them, when it was
 * saved and when it expires (0: never), its type, and an extra value a processor derived from it.
 */
public class ControlDBInfo {
    public String key;
    public String value;
    public int type;
    public long savetime;
    public long expiretime;
    public String expand;
}
