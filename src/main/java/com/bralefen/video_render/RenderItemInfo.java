package com.bralefen.video_render;

import java.util.List;

/**
 * What one render item of the video render engine shows and how: a played stream (sn, usign,
 * pullUrl, encode of the CDN or link stream of uid), the local camera (frontCamera) or a list of
 * local videos, with its audio and video switches and the decoder options.
 */
public class RenderItemInfo {

    /** The kind of item: a pushed camera (live or link), a played stream, or a link guest. */
    public enum RenderType {
        /** The local camera pushed to the CDN. */
        LiveGL,
        /** The local camera pushed into a link (mic). */
        LinkGL,
        /** A guest's camera in a link. */
        LinkGuest,
        /** A CDN stream played. */
        Player360,
        /** A link stream played. */
        PlayerLink,
        /** An HLS (m3u8) stream played. */
        PlayerM3u8,
    }

    public RenderType renderType = RenderType.Player360;

    /** The user whose stream or camera this item shows. */
    public String uid;
    public String sn;
    public String usign;
    public String pullUrl;
    public String encode;
    /** The stream channel, e.g. "live_bralefen_v2". */
    public String channel;
    public int roomID;
    /** Which screen of a multi-screen layout the item is drawn on. */
    public int screenIndex;

    public boolean frontCamera;
    public boolean disableAudio;
    public boolean disableVideo;
    /** The item keeps disableAudio when the room's mute state changes. */
    public boolean keepDisableAudio;
    /** disableAudio is applied as soon as the link stream is created. */
    public boolean processDisableWhenCreateLink;
    /** disableAudio is applied again once the first frame arrives. */
    public boolean recheckAudioWhenOnFirstFrame;
    /** The remote stream the link plays: 0 the high, 1 the low stream. */
    public int playVideoRemoteStreamType;

    /** 1 audio only, 2 video, 3 AR, 5 a cloud game; 0 not set. */
    public int modeType;
    public boolean isHardDecoding;
    public boolean isForcePlayH264;
    public boolean isSkipFrame;
    public boolean useNewPlayer;
    public boolean isZegoAudioKtv;
    /** How long the player may analyse the stream before it plays, in milliseconds. */
    public int max_analyze_duration;

    public String mediapipeModelPath;
    public String gestureModelPath;
    public boolean isGestureFind;

    /** The local videos played in order, for a local-video item. */
    public List<String> videoList;
}
