package com.bralefen.p2pvideo.bean;

import java.io.Serializable;

/**
 * The answer of p2p/AUTHOR_DETAIL: an anchor's 1v1 detail, as the 1v1 page (P2PInfoActivity) shows
 * it and hands it to the call-out: the anchor, and the price per minute that the invite sends.
 */
public class GetInfoBean implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;
    public String price;
}
