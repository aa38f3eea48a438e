package com.qihoo.qchat.s3.upload.blockupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The second step: sends one block of the file (the index-th of parallel equal parts) to its
 * address. A sent block counts toward the commit; a failed one is sent again until the attempts
 * run out, which ends the upload.
 */
public class LiveCloudBlockUploadStep2 extends LiveCloudHttp implements HttpCallBack {
    private final LiveCloudUploadManager manager;
    private ObjectRequestResult result;
    private int maxRetryTimes;
    private int currRetry;
    private int index;

    public LiveCloudBlockUploadStep2(LiveCloudUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam, null);
        this.manager = manager;
        setCallBack(this);
    }

    public void setObjectRequestResult(ObjectRequestResult result) {
        this.result = result;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setCurrRetry(int currRetry) {
        this.currRetry = currRetry;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void upload(File file) {
        byte[] block;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            int parallel = Math.max(1, result.parallel);
            long size = (length + parallel - 1) / parallel;
            long start = Math.min(length, index * size);
            block = new byte[(int) (Math.min(length, start + size) - start)];
            in.seek(start);
            in.readFully(block);
        } catch (IOException e) {
            onFailed(-1, String.valueOf(e.getMessage()));
            return;
        }
        uploadBytes(block);
    }

    @Override
    public void onSuccess(String str) {
        manager.removeHttp(this);
        manager.addBlockProgress();
        manager.checkBlockUploadTransportOK();
    }

    @Override
    public void onFailed(int code, String str) {
        manager.removeHttp(this);
        if (code != 401 && currRetry + 1 < maxRetryTimes) {
            manager.blockUploadStep2(result, index, currRetry + 1);
        } else {
            manager.uploadFailed(code, str);
        }
    }

    @Override
    public void onProgressAdd(int added) {
        manager.updateProgress(added);
    }
}
