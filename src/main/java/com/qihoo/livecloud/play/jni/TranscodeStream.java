/*
 * Wraps a native dual-remux handle used by the downloader for its stream remux modes. Callers must
 * call create() before startRemux(); destory() frees the handle, and every later call returns -1
 * until create() runs again. Native results arrive in onMsg as a command (-1 error, 0 success, 1
 * progress) plus a param that qualifies success.
 */
package com.qihoo.livecloud.play.jni;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.RemuxLayoutParam;

import java.util.List;
import java.util.Map;

public class TranscodeStream {
    private static final String TAG = "TranscodeStream";
    public static long TranscodeTCommandError;
    public static long TranscodeTCommandSucess;
    public static long TranscodeTCommandProgress;

    /**
     * Params that accompany the success command: 0 complete, 1 destroyed, -1 error.
     */
    public static long TranscodeTParamComplete;
    public static long TranscodeTParamDestory;
    public static long TranscodeTParamError;

    static {
        // Loads the required native libraries once, before the native methods are first used.
        LocalSoLoadManager.getInstance().loadSo("qhffmpeg", "Transcode");
        TranscodeTCommandError       = -1;
        TranscodeTCommandSucess       = 0;
        TranscodeTCommandProgress    = 1;

        TranscodeTParamComplete     = 0;
        TranscodeTParamDestory      = 1;
        TranscodeTParamError        = -1;
    }

    /**
     * Native object address; 0 means no live object.
     */
    private long mNativeHandle = 0;
    public interface TranscodeMsgCallBack{
        void onMsg(long n64Command, long n64Param);
    }

    private native long createDualNative();
    private native int destoryDualNative(long handle);
    private native int startDualRemuxNative(long handle, int remuxType, String src, int decryptType
            , List<RemuxLayoutParam> l, int start, int end, int flag, float fps, String dst, String key, Map<String, Object> snapParams, TranscodeMsgCallBack back);

    public TranscodeStream(){}

    public int create(){
        // Returns -1 if a handle already exists, keeping the current native object.
        if (mNativeHandle != 0){
            return -1;
        }
        PlayerLogger.i(TAG, "create");
        mNativeHandle = createDualNative();
        return 0;
    }

    public int destory(){
        if (mNativeHandle ==0){
            return -1;
        }
        PlayerLogger.i(TAG, "destory");
        // The handle is zeroed regardless of the native result, so a second destory() returns -1.
        int ret = destoryDualNative(mNativeHandle);
        mNativeHandle = 0;
        return ret;
    }


    public int startRemux(int remuxType, String src, int start, int end, int decryptType, int fps, String dst, String key, Map<String,Object> snapParams, TranscodeMsgCallBack back){
        if (mNativeHandle==0){
            return -1;
        }
        PlayerLogger.i(TAG, "startRemux");
        // Passes no layout list and 0 in the native decrypt-type slot; this method's decryptType
        // argument fills the native flag slot, and fps is widened to float.
        return startDualRemuxNative(mNativeHandle, remuxType, src, 0, null, start, end, decryptType, fps, dst, key, snapParams, back);
    }

}
