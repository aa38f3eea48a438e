/*
 * Controls a native player instance through mHandle. init() registers this object for
 * notifications and an SLHWDecode for hardware decoding callbacks, without the handle check the
 * other calls use, and returns nativeInit's result. Notifications are forwarded synchronously, on
 * the thread that calls onNotify, to the listener stored by setListener.
 */
package com.lorriro.media;

import android.view.Surface;

import com.lorriro.base.LorriRoBaseListener;
import com.lorriro.codec.SLHWDecListener;

/**
 * Same native wrapper as LorriRoPlayer, but notifications go to an LorriRoBaseListener. Without a
 * valid handle, int calls return 0 and void calls do nothing.
 */
public class LorriRoPlayerBase extends SLBaseNativeInstance implements SLPlayerListener  {
    private static final String TAG = "LorriRoPlayerBase";
    private LorriRoBaseListener m_listener = null;
    /**
     * Given to nativeInit and updated by setSurface, so native decoding and the Java side share
     * this one helper.
     */
    private SLHWDecode m_hwDecode = new SLHWDecode();
    public LorriRoPlayerBase() {
        super();
    }

    public int init() {
       return  nativeInit(LorriRoPlayerBase.this,m_hwDecode);
    }


    /**
     * The position goes to native as is, with no range check here; native's result is returned.
     */
    public int seek(int seek){

        if(isHandleValid()) {
            return nativeSeek(mHandle, seek);

        }else {
            return  0;
        }


    }
    public void loadStream(String streamName) {
        if(isHandleValid()) {
            nativeLoadStream(mHandle,streamName);
        }
    }

   
    public int play() {
        if(isHandleValid()) {
            return nativePlay(mHandle);
        }else {
           return  0;
        }
    }

    /**
     * The native result is dropped, so a rejected speed is not reported to the caller.
     */
    public void setSpeed(float speed) {
        if(isHandleValid()) {
            nativeSetSpeed(mHandle,speed);
        }
    }
    
    public int start() {
        if(isHandleValid()) {
            return nativeStart(mHandle);
        }else {
            return  0;
        }
    }


   
    public int pause() {
        if(isHandleValid()) {
            return nativePause(mHandle);
        }else {
            return  0;
        }
    }
    
    public int resume() {
        if(isHandleValid()) {
            return nativeResume(mHandle);
        }else {
            return  0;
        }
    }
   
   
    /**
     * Can be replaced at any time; onNotify reads the field on each call, so later notifications
     * reach the new listener.
     */
    public void setListener(LorriRoBaseListener listener) {
        m_listener = listener;
    }

    public int getCurrentPos() {
        if(isHandleValid()) {
            return nativeGetCurrentPos(mHandle);
        }else {
            return  0;
        }
    }


    public int getDuration() {
        if(isHandleValid()) {
            return nativeGetDuration(mHandle);
        }else {
            return  0;
        }
    }

   
    public int setSurface(Surface surface) {
        // The surface is stored in m_hwDecode first, even when the handle is invalid, so a surface
        // set before the native player exists is still kept.
        m_hwDecode.setSurface(surface);
        if(isHandleValid()) {
            return nativeSetSurface(mHandle,surface);
        }else {
            return  0;
        }
    }
    

    public  int done() {
        if(isHandleValid()) {
            return nativeDone(mHandle);
        }else {
            return 0;
        }

    }

    // SLPlayerListener
    @Override
    public int onNotify(int id, int value,String desc) {
        // Without a listener, the notification is dropped and 0 goes back to native.
        if(null != m_listener) {
            return m_listener.onNotify(id, value,desc);
        }
        return 0;
    }
    
    /**
     * Each native method after nativeInit takes the handle as its first argument.
     */
    private native int              nativeInit(SLPlayerListener listener,SLHWDecListener hwCodecListener);
    private native int              nativeLoadStream(long ptr, String streamName);
    private native int              nativePlay(long ptr);
    private native int           nativeSeek(long ptr, int seek);

    private native int              nativePause(long ptr);
    private native int              nativeStart(long ptr);
    private native int              nativeResume(long ptr);

    private native int              nativeSetSpeed(long ptr,float speed);


    private native int              nativeGetCurrentPos(long ptr);
    private native int              nativeGetDuration(long ptr);
 
    private native int              nativeSetSurface(long ptr, Surface surface);
    private native int              nativeDone(long ptr);

}
