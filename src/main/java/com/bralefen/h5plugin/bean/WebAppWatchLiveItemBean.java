package com.bralefen.h5plugin.bean;

/**
 * One entry of the room's play list ("wan"): its key routes a click, type "call_h5" hands it to
 * the page, otherwise url is opened.
 */
public class WebAppWatchLiveItemBean {
    public String key;
    public String name;
    public String icon;
    public String url;
    public String type;

    @Override
    public String toString() {
        return "WebAppWatchLiveItemBean{key='" + key + "', name='" + name + "', icon='" + icon
                + "', url='" + url + "', type='" + type + "'}";
    }
}
