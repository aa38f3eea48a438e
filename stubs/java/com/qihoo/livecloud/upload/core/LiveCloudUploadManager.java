package com.qihoo.livecloud.upload.core;

import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.OnUploadListener;
import java.io.File;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class LiveCloudUploadManager implements com.qihoo.livecloud.upload.LiveCloudUploadEvent {
    public LiveCloudUploadManager(String host) {
    }

    public boolean isCanceled() { return false; }
    public void uploadFile(File arg0, String arg1, LiveCloudUploadConfig arg2, OnUploadListener arg3) {}
}
