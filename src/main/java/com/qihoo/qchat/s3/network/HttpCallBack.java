package com.qihoo.qchat.s3.network;

/** The outcome of a {@link LiveCloudHttp} request, and the bytes it has sent so far. */
public interface HttpCallBack {
    void onSuccess(String str);

    void onFailed(int code, String str);

    void onProgressAdd(int added);
}
