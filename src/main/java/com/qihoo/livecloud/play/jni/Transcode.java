/*
 * Wraps a native remux job identified by a handle that is 0 when none exists. Callers must call
 * create() before startRemux(), then stopRemux() and destory(). Every method except create()
 * returns -1 without a live handle. Progress and results come back through TranscodeMsgCallBack,
 * whose command field uses the three constants.
 */
package com.qihoo.livecloud.play.jni;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Map;

public class Transcode {
    private static final String TAG = "Transcode";
    /**
     * Command codes seen in onMsg: -1 error, 0 success, 1 progress; they are assigned after the
     * native libraries are loaded.
     */
    public static long TranscodeTCommandError;
    public static long TranscodeTCommandSucess;
    public static long TranscodeTCommandProgress;
    static {
        // Loads the native libraries once per class load, before any native method can be called.
        LocalSoLoadManager.getInstance().loadSo("transcore", "viewer", "qhffmpeg", "jplayer");
        TranscodeTCommandError       = -1;
        TranscodeTCommandSucess       = 0;
        TranscodeTCommandProgress    = 1;
    }

    /**
     * Native object address; 0 means none created or already destroyed.
     */
    private long mNativeHandle = 0;
    public interface TranscodeMsgCallBack{
        void onMsg(long n64Command, long n64Param);
    }

    private native long createNative();
    private native int destoryNative(long handle);
    private native int startRemuxNative(long handle, String src, long start, long end, String key, int dectypetype, String dst, Map<String,Object> snapParams, TranscodeMsgCallBack back);
    private native int stopRemuxNative(long handle);

    public Transcode(){}

    public int create(){
        PlayerLogger.i(TAG, "create");
        // A second create() on a live handle returns -1 and keeps the existing native object.
        if (mNativeHandle != 0){
            PlayerLogger.i(TAG, "create mNativeHandle != 0");
            return -1;
        }
        mNativeHandle = createNative();
        return 0;
    }

    public int destory(){
        if (mNativeHandle ==0){
            return -1;
        }
        PlayerLogger.i(TAG, "destory");
        // The handle is cleared even if native destroy reports failure, so a repeat call returns
        // -1 and never destroys twice.
        int ret = destoryNative(mNativeHandle);
        mNativeHandle = 0;
        return ret;
    }

    public int startRemux(String src, long start, long end, String key, String dst, Map<String,Object> snapParams, TranscodeMsgCallBack back){
        // Uses decrypt type 2 when the caller gives none.
        return startRemux(src, start, end, key, 2, dst, snapParams, back);
    }

    public int stopRemux(){
        if (mNativeHandle==0){
            return -1;
        }
        PlayerLogger.i(TAG, "stopRemux");
        return stopRemuxNative(mNativeHandle);
    }

    public int startRemux(String src, long start, long end, String key, int type, String dst, Map<String,Object> snapParams, TranscodeMsgCallBack back){
        // Returns -1 before create() or after destory(); otherwise returns the native start
        // result.
        if (mNativeHandle==0){
            return -1;
        }
        PlayerLogger.i(TAG, "startRemux src="+src +" decryptType="+type);
        return startRemuxNative(mNativeHandle, src, start, end, key, type, dst, snapParams, back);
    }
}
