package com.qihoo.qchat.s3.upload.blockupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;

/**
 * The last step: commits the blocks into the file. Its answer ends the upload; a failure commits
 * again until the attempts run out.
 */
public class LiveCloudBlockUploadStep3 extends LiveCloudHttp implements HttpCallBack {
    private final LiveCloudUploadManager manager;
    private int maxRetry;
    private int currRetry;

    public LiveCloudBlockUploadStep3(LiveCloudUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam, null);
        this.manager = manager;
        setCallBack(this);
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setCurrRetry(int currRetry) {
        this.currRetry = currRetry;
    }

    @Override
    public void onSuccess(String str) {
        manager.removeHttp(this);
        manager.uploadFinish(str);
    }

    @Override
    public void onFailed(int code, String str) {
        manager.removeHttp(this);
        if (code != 401 && currRetry + 1 < maxRetry) {
            manager.blockUploadStep3(currRetry + 1);
        } else {
            manager.uploadFailed(code, str);
        }
    }

    @Override
    public void onProgressAdd(int added) {
    }
}
