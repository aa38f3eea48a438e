package com.qihoo.qchat.s3.upload.blockupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;

/**
 * The first step of a block upload: asks the host (Object.request) where the blocks go. The
 * answer starts the blocks; a failure asks the manager for another attempt (which counts them),
 * except 401, which ends the upload.
 */
public class LiveCloudBlockUploadStep1 extends LiveCloudHttp implements HttpCallBack {
    private final LiveCloudUploadManager manager;
    private int currRetry;

    public LiveCloudBlockUploadStep1(LiveCloudUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam, null);
        this.manager = manager;
        setCallBack(this);
    }

    public void setCurrRetry(int currRetry) {
        this.currRetry = currRetry;
    }

    @Override
    public void onSuccess(String str) {
        manager.removeHttp(this);
        ObjectRequestResult result;
        try {
            result = ObjectRequestResult.parse(str);
        } catch (Exception e) {
            onFailed(-1, "bad Object.request answer");
            return;
        }
        manager.resetBlockProgress(result.parallel);
        manager.startBlockUploadTransport(result);
    }

    @Override
    public void onFailed(int code, String str) {
        Logger.w("LiveCloudUpload", "LiveCloudUpload, BlockUpload step1 failed, retry " + currRetry + ", " + code + " " + str);
        manager.removeHttp(this);
        if (code == 401) {
            manager.uploadFailed(code, str);
            return;
        }
        manager.startBlockUpload();
    }

    @Override
    public void onProgressAdd(int added) {
    }
}
