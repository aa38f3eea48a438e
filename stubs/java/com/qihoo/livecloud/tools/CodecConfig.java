package com.qihoo.livecloud.tools;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Stand-in for the live-cloud SDK's codec configuration (the SDK is not served by any registry):
 * whether this device has a hardware H.264 encoder, asked of Android's codec list.
 */
public class CodecConfig {
    private static final CodecConfig INSTANCE = new CodecConfig();

    public static CodecConfig getInstance() {
        return INSTANCE;
    }

    public boolean supportRtcHardwareEncode() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder() || !info.isHardwareAccelerated()) continue;
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) return true;
                }
            }
        } catch (Throwable t) {
            Logger.w("CodecConfig", "codec list: " + t);
        }
        return false;
    }
}
