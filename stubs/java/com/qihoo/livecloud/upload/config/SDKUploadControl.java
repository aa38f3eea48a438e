package com.qihoo.livecloud.upload.config;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class SDKUploadControl {
    public int getQueueNum() { return 0; }
    public static SDKUploadControl fromJsonString(String arg0) { return null; }
    public int getFileSizeThreshhold() { return 0; }
}
