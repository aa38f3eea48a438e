package com.bralefen.live.layout.bean;

import com.bralefen.bean.AuchorBean;

/**
 * What a party room seat holds: the anchor sitting on it. (Written from its callers with only what
 * they read.)
 */
public class ContentBean {

    public AuchorBean author;

    public AuchorBean getAuthor() {
        return author;
    }
}
