package com.bralefen.p2pvideo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the 1v1 list: an anchor card (BeanListType 0: uid, nickname, signature, city, cover
 * and online status) or, once {@link #setBannerData} has filled it, a banner row.
 */
public class BeanList implements Serializable {
    public static final int TYPE_FEED = 0;
    public static final int TYPE_BANNER = 1;

    public Integer BeanListType = TYPE_FEED;
    public String uid;
    public String nickname;
    public String sig;
    public String city;
    public String cover;
    public int status;
    public List<Banner> banners;

    /** Makes this row the banner row showing {@code banners}. */
    public void setBannerData(List<Banner> banners) {
        this.banners = banners;
        this.BeanListType = TYPE_BANNER;
    }
}
