package com.bralefen.live.layout.bean;

import com.bralefen.bean.AuchorBean;

/**
 * What a party room seat holds: the anchor sitting on it. (Written from its callers with only what
 * they read.)
 */
public class ContentBean {

    public AuchorBean author;
    /** The seat's income is kept hidden. */
    public boolean is_hidden_count;

    public AuchorBean getAuthor() {
        return author;
    }

    public boolean isIs_hidden_count() {
        return is_hidden_count;
    }

    /** The seat's stream: its name and the relay it is pulled from. */
    public String sn;
    public com.bralefen.bean.Relay relay;
    /** The seat's income shown on its cover. */
    public long count;
    public FpsInfo fps_info;

    public String getSn() {
        return sn;
    }

    public String getChannel() {
        return relay != null ? relay.channel : "";
    }

    public String getUsign() {
        return relay != null ? relay.getUsign() : "";
    }

    public String getUserId() {
        return author != null ? author.getUid() : null;
    }

    public long getCount() {
        return count;
    }

    public FpsInfo getFps_info() {
        return fps_info;
    }
}
