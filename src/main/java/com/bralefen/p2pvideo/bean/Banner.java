package com.bralefen.p2pvideo.bean;

import java.io.Serializable;

/** One banner of the 1v1 list: its picture and the page a tap opens. */
public class Banner implements Serializable {
    public String image;
    public String url;
}
