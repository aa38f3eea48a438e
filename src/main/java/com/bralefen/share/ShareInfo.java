package com.bralefen.share;

import java.io.Serializable;

/**
 * What one share carries: the link and its card, who and what it is about, and where it was
 * started. Serializable, so ShareInterfaceImpl can hand it to ShareFunctionActivity as an extra.
 */
public class ShareInfo implements Serializable {

    public String releateId;
    public String url;
    public String title;
    public String desc;
    public String imageUrl;
    public String author;
    public boolean isMe;
    public String nickName;
    public String content;
    public String page;
    public String resourceType;
    public int from;
    /** Share imageUrl (a local file) as a picture alone, without the link card. */
    public boolean onlyImage;
    /** Mini program for the share: its original id, page path and version type (0, 1 or 2). */
    public String wxUname;
    public String wxPath;
    public int wxType;
}
