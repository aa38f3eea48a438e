/*
 * Integer codes for SEI passing types: 0 unknown, 1 default decode, 2 required for key-frame
 * decode.
 */
package com.qihoo.livecloud.config;

public class HJTransferSEIUtils {
    static final String TAG = "HJTransferSEIUtils";

    public static final int HJSEITypeUnkown =  0;
    public static final int HJSEITypeDecodeDefault =  1;      //传递 默认解码SEI
    public static final int HJSEITypeDecodeKeyMust =  2;      //传递 需要解码（关键帧必需）SEI
}
