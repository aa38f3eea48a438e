package com.bralefen.dialog.user;

import com.bralefen.virtualimage.info.VirtualHallImageInfo;

/**
 * A user's gift totals on the mini card (sent, received, xsb) as the server writes them, how they
 * may show (display_config), and the user's virtual image.
 */
public class MiniGiftBean {

    public String display_totalsend;
    public String display_totalreceive;
    public String display_totalxsb;
    public DisplayConfigBean display_config;
    public VirtualHallImageInfo vimage;

    @Override
    public String toString() {
        return "MiniGiftBean{send=" + display_totalsend + ", receive=" + display_totalreceive + ", xsb=" + display_totalxsb + '}';
    }
}
