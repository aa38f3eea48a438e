package com.bralefen.share;

/** The answer of the share-content request (HttpConstant.Other.SHARE_CONTENT): the command text. */
public class ShareContentBean {
    public int errno;
    public String content;

    @Override
    public String toString() {
        return "ShareContentBean{errno=" + errno + ", content='" + content + "'}";
    }
}
