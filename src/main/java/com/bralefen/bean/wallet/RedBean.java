package com.bralefen.bean.wallet;

/**
 * A red packet as the 1v1 gift rows show it (written for the build from P2PVideoGiftGroup's call):
 * the amount that goes to the host.
 */
public class RedBean {
    public int hostAmount;
}
