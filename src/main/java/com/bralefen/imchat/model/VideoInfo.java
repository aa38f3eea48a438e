package com.bralefen.imchat.model;

/**
 * The short video that a video-gift message refers to: the feed type, the video's id (relateid)
 * and its cover image (ChatProcessUtil.parseVideoInfo reads it from the message's feed).
 */
public class VideoInfo {
    public int type;
    public String relateId;
    public String image;
}
