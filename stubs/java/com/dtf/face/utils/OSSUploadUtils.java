package com.dtf.face.utils;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class OSSUploadUtils {
    /** An upload's outcome. */
    public static class OssInteralCB {
        public boolean success;
        public String errorMessage;
    }

    /** Uploads nothing: no storage service is reached. */
    public static OssInteralCB upload(String endPoint, String accessKeyId, String accessKeySecret, String securityToken,
                                      String bucketName, String fileName, byte[] content) {
        OssInteralCB cb = new OssInteralCB();
        cb.errorMessage = "no upload service";
        return cb;
    }
}
