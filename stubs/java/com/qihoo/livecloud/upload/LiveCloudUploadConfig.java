package com.qihoo.livecloud.upload;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class LiveCloudUploadConfig {
    public String getMid() { return null; }
    public String getUid() { return null; }
    public static String getSdkver() { return null; }
}
