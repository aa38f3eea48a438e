/*
 * Holds a link state code that stays -1 until set to start or stop.
 */
package com.prinono.zego.bean;

public class LinkStateInfo {
    public final static int LINK_STATE_START = 1;
    public final static int LINK_STATE_STOP = 2;
    public int linkState = -1;
}
