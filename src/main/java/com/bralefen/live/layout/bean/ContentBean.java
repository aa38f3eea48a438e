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
}
