package com.bralefen.share.bean;

import java.io.Serializable;

/** A content shared to the user's own feed: its picture and the shared content's id. */
public class ShareHJBean implements Serializable {
    public String picPath;
    public String relateId;
}
