package com.qihoo.qchat.s3.upload;

/** What the owner of an upload may do with it while it runs. */
public interface LiveCloudUploadEvent {
    void cancel();
}
