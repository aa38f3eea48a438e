package com.dtf.face.config;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class OSSConfig {
    public String AccessKeyId;
    public String OssEndPoint;
    public String AccessKeySecret;
    public String BucketName;
    public String SecurityToken;
}
