package com.qihoo.qchat.s3.upload.utils;

/** Why an upload failed: its code (negative for the upload's own checks) and message. */
public class UploadError {
    public final int errCode;
    public final String errMsg;

    public UploadError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return errCode + ": " + errMsg;
    }
}
