package com.qihoo.livecloud.upload;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class QHVCUploadConfig {
    public void setCid(String arg0) {}
    public void setMid(String arg0) {}
    public void setNet(int arg0) {}
    public void setRid(String arg0) {}
    public void setSid(String arg0) {}
    public void setUid(String arg0) {}
    public void setVer(String arg0) {}
}
