package com.qihoo.livecloud.upload.utils;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class UploadError {
    public final int errorCode;
    public final String errorMsg;

    public UploadError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrCode() {
        return errorCode;
    }

    public String getErrMsg() {
        return errorMsg;
    }
}
