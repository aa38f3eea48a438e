package com.qihoo.livecloud.upload;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class QHVCUploadEvent {
    public void cancel() {}
}
