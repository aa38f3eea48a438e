package com.dalvalor.db;

import java.io.Serializable;

/**
 * One saved draft of the local video editor: its id, title and labels, cover, clips (files, a JSON
 * list), audio and music, and the files its effects and actions are written to.
 */
public class CameraInfo implements Serializable {
    public String videoId;
    public String mTitle;
    public String labels;
    public String userId;
    public int type;
    public String dirs;
    public String files;
    public String mHdFilePath;
    public String mVideoMixPath;
    public String mAudioPath;
    public String mImagePath;
    public int mImageWidth;
    public int mImageHeight;
    public long mVideoDuration;
    public String mMusicId;
    public String mMusicIconUri;
    public int musicInitPosition;
    public int isInverse;
    public String musics;
    public String nodes;
    public String records;
    public String effects;
    public String actions;
    public String particleActions;
}
