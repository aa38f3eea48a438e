package com.bralefen.share;

import com.rallavel.lib.asocial.share.ShareManager;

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
    /** ContentShareMenu's: the watermark text, the mv's song and room, the video's size and file. */
    public String waterText;
    public String song;
    public String roomId;
    public VideoParam mVideoParam;
    /** 25 for a voice dynamic, else 0. */
    public int feedType;
    /** The service the share goes to. */
    public ShareManager.ShareChannel channel;

    /** The kind of content that from names, as the share-content request sends it. */
    public String from2Str() {
        switch (from) {
            case 0: return "live";
            case 1: return "replay";
            case 2: return "video";
            case 4: return "pic";
            case 9: return "mv";
            case 13: return "vote";
            case 14: return "text";
            case 15: return "web_dynamic";
            case 26: return "voice";
            default: return String.valueOf(from);
        }
    }

    /** The channel's name as a link's towhere value; empty without a channel. */
    public String channel2Towhere() {
        return channel == null ? "" : channel.getValue();
    }
}
