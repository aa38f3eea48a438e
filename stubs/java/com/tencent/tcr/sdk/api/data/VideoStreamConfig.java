// Stand-in for the TCR SDK's video stream size (see TcrSdk.java).
package com.tencent.tcr.sdk.api.data;

public class VideoStreamConfig {
    public int width;
    public int height;
}
