/*
 * Java face of a native RTC player: init calls native init, while open and done pass the base
 * class's handle to native code only when that handle is valid, returning 0 otherwise.
 */
package com.lorriro.media;

import android.view.Surface;

public class SLRtcPlayer extends SLBaseNativeInstance {
    private final static String TAG = "SLRtcPlayer";
    public  SLRtcPlayer() {
        super();
    }

    @Override
    public int done() {
        if(isHandleValid()){
            return nativeDone(mHandle);
        }
        return 0;
    }

    @Override
    public int init() {
        return nativeInit();
    }

    public int open(String param,int flag,Surface surface) {
        if(isHandleValid()){
            return nativeOpen(mHandle,param,flag,surface);
        }
        return 0;
    }

    private native int nativeDone(long handle);

    private native int nativeInit();

    private native int nativeOpen(long handle,String param,int flag,Surface surface);

}
