/*
 * Reads a media source's audio and video codec names through a native probe into a MediaCodecInfo;
 * a failed library load is swallowed, so only the later native call throws.
 */
package com.qihoo.livecloud.play.jni;

import com.qihoo.videocloud.model.MediaCodecInfo;

public class PlayUtil {

    static {
        try{
            System.loadLibrary("jplayer");
        }catch (Exception | UnsatisfiedLinkError e){

        }
    }

    public static MediaCodecInfo getMediaCodecInfo(String url,String key,int decryptType){
        return getMediaCodecInfoNative(url,key,decryptType);
    }

    public static MediaCodecInfo getMediaCodecInfo(String url){
        // Defaults to an empty key and decrypt type 2.
        return getMediaCodecInfo(url,"",2);
    }

    private static native MediaCodecInfo getMediaCodecInfoNative(String url, String key, int decryptType);
}
