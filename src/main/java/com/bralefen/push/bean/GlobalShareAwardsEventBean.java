package com.bralefen.push.bean;

/**
 * A share award to announce (posted on the event bus): its grade ("golden", "silver" or
 * "copper"), the banner's text and the page that a tap on the banner opens.
 */
public class GlobalShareAwardsEventBean {
    public String type;
    public String text;
    public String url;
}
