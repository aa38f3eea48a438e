/*
 * Wraps a native stream-publishing library behind a Java API. Loading the class loads three native
 * libraries and registers one static dispatcher callback with native code. The dispatcher finds
 * each session's RecorderCallBack in a table keyed by the session id as a string and forwards
 * events to it. Callers run initPublish, then createPublishSesion, which stores the new id in a
 * static field shared by every instance. Most instance methods pass that id to a private native
 * method, and freePublishSesion and unInitPublish remove entries from the static session and
 * callback tables.
 */
package com.qihoo.livecloud.recorder;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.JStatNotify;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as its own NetworkListener and JStatNotify: network changes are pushed into native code,
 * and native statistics notifications are relayed to the listener given to JStatStart.
 */
public class Publish implements NetworkMonitor.NetworkListener, JStatNotify {
    private static final String TAG = "Publish";


    /**
     * Distinct single bits (values 2 and 4); the trailing comments give what each requests.
     */
    public static final int JPublishMode_CONSOLE = 1 << 1; // Native请求，接收Native发送的日志
    public static final int JPublishMode_FILE = 1 << 2; // Native请求，保存Native的日志

    /**
     * Values 4 and 8, passed as HJSEIType to encoderSEIAdd to choose when SEI data is attached.
     */
    public static final int HJSEITypeEncoderKeyFrame = 1 << 2; // 编码器关键帧触发SEI记录时机
    public static final int HJSEITypeEncoderEveryFrame = 1 << 3; // 编码器每帧触发SEI记录时机

    public static final int NC_TYPE_OTHERS = 1;

    /**
     * Guards init and uninit so each runs at most once per init/uninit cycle.
     */
    private static boolean bInit = false;
    /**
     * Static, so every instance shares one id; -1 means no session. Each createPublishSesion
     * overwrites it, so after two creates all instance methods act on the second session.
     */
    private static int sessionID = -1;


    /**
     * Holds ids as decimal strings; null until the first successful create and reset to null by
     * unInitPublish.
     */
    private static Vector<String> sessionList = null;
    /**
     * Keyed by the same string form as sessionList; created lazily in setPublishCallBack.
     */
    private static Hashtable<String, RecorderCallBack> callBackList;
    /**
     * Registered once with native code in the static block, so events for every session arrive
     * here. Each method looks up String.valueOf(sessionId); a session with no registered callback
     * has its events dropped after logging.
     */
    private static RecorderCallBack callBack = new RecorderCallBack() {

        @Override
        public int onCheckInterrupt(int sessionId) {
            if (callBackList != null) {
                RecorderCallBack realCallBack = callBackList.get(String.valueOf(sessionId));
                if (realCallBack != null) {
                    int ret = realCallBack.onCheckInterrupt(sessionId);
                    RecorderLogger.i(TAG, " onCheckInterrupt, sessionId: " + sessionId + ",ret:" + ret);
                    return ret;
                }
            }
            // Default reply when the table is null or holds no callback for this session.
            return 0;
        }

        @Override
        public void onEncodedMessage(int sessionId, int type, ByteBuffer data, int size,
                                     long timestamp) {
            if (callBackList != null) {
                RecorderCallBack realCallBack = callBackList.get(String.valueOf(sessionId));
                if (realCallBack != null) {
                    realCallBack.onEncodedMessage(sessionId, type, data, size, timestamp);
                }
            }
        }

        @Override
        public void recorderState(int sessionId, int pubEvent, int param, String ctx) {
            RecorderLogger.i(TAG, " recorderState, sessionId: " + sessionId + ",pubEvent:" + pubEvent + ",param: " + param + ",ctx: " + ctx);

            if (callBackList != null) {
                RecorderCallBack realCallBack = callBackList.get(String.valueOf(sessionId));

                if (realCallBack != null) {
                    RecorderLogger.i(TAG, " recorderState result real callbcak sessionId: " + sessionID);
                    realCallBack.recorderState(sessionId, pubEvent, param, ctx);
                    RecorderLogger.i(TAG, " recorderState result real callbcak end sessionId: " + sessionID);

                }
            }
        }


        // Scheduling results carry no session id and are not forwarded; the body is empty.
        @Override
        public void scheduleCallback(int nRole, int nErr, String dispatchSrvStrAddr, String adviceSrvs, String entrySrvs) {
        }

        @Override
        public void snCallback(int sessionId, String sn) {
            if (callBackList != null) {
                RecorderCallBack realCallBack = callBackList.get(String.valueOf(sessionId));
                RecorderLogger.i(TAG, " snCallback sessionId: " + sessionID);
                if (realCallBack != null) {
                    RecorderLogger.i(TAG, " snCallback real callbcak sessionId: " + sessionID);
                    realCallBack.snCallback(sessionId, sn);
                    RecorderLogger.i(TAG, " snCallback real callbcak end sessionId: " + sessionID);
                }
            }
        }
    };


    private JStatNotify m_statNotify = null;

    static {
        SDKUtils.loadLibrary(Stats.getContext(), "openh264");
        SDKUtils.loadLibrary(Stats.getContext(), "transcore");
        SDKUtils.loadLibrary(Stats.getContext(), "publisher");
        setCallBack(callBack);
    }

    public Publish() {

    }

    public static int getSessionId() {
        return sessionID;
    }

    /**
     * Only the first call after class load or after unInitPublish calls init; later calls return
     * -1. bInit becomes true whatever init returns.
     */
    public static int initPublish() {
        int result = -1;
        if (!bInit) {
            result = init();
            bInit = true;
        }

        return result;
    }

    /**
     * Returns -1 and skips uninit when not initialized, but the session and callback tables are
     * dropped in either case.
     */
    public static int unInitPublish() {
        int result = -1;

        if (bInit) {
            result = uninit();
            bInit = false;
        }

        if (sessionList != null) {
            sessionList.clear();
            sessionList = null;
        }

        if (callBackList != null) {
            callBackList.clear();
            callBackList = null;
        }

        return result;
    }


    /**
     * Linear scan over string ids, so id 7 matches the entry "7"; empty entries are skipped.
     */
    public static boolean isSessionCreate(int sessionId) {
        if (null == sessionList) {
            return false;
        }

        String strSession = String.valueOf(sessionId);

        for (int i = 0; i < sessionList.size(); i++) {
            String session = sessionList.get(i);
            if (!TextUtils.isEmpty(session) && strSession.equals(session)) {
                return true;
            }
        }

        return false;
    }

    // 创建session，需要推流时必须首先调
    public int createPublishSesion(PublishSettings publishSettings) {
        // -2 distinguishes "not initialized" from the -1 that native code returns when creation
        // fails.
        if (!bInit) {
            return -2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("createPublishSesion: getNewDrop:");
        sb.append(publishSettings.getNewDrop());
        sb.append(", getDropThreshold:");
        sb.append(publishSettings.getDropThreshold());
        sb.append(", getPframeDropThreshold:");
        sb.append(publishSettings.getPframeDropThreshold());
        sb.append(", getIframeDropThreshold:");
        sb.append(publishSettings.getIframeDropThreshold());
        // Assigned even on failure, so a failed create leaves -1 and the guarded methods below
        // return early.
        sessionID = createNewSession(publishSettings);

        if (sessionID != -1) {
            if (sessionList == null) {
                sessionList = new Vector<>();
            }

            sessionList.add(String.valueOf(sessionID));
        }

        return sessionID;
    }

    public int freePublishSesion(int sessionId, int nSeconds, boolean isHaveFlvBody) {
        if (!bInit) {
            return -2;
        }

        // Table entries are removed only when native code does not return -1.
        int ret = freeSession(sessionId, nSeconds, isHaveFlvBody);

        if (ret != -1) {
            String strSession = String.valueOf(sessionId);

            if (sessionList != null) {
                sessionList.remove(strSession);
            }

            if (callBackList != null) {
                RecorderLogger.i(TAG, " freePublishSession remove list, freeId " + sessionId + " sessionId: " + sessionID);
                callBackList.remove(strSession);
            }

        }

        return ret;
    }

    /**
     * Reads the static field through this, so it matches getSessionId for every instance.
     */
    public int getSessionID() {
        return this.sessionID;
    }

    /**
     * Changes the id for all instances, redirecting every later call.
     */
    public void setSessionID(int sessionId) {
        this.sessionID = sessionId;
    }

    public static native void NV21TurnAbgr(byte nv21[], int abgr[], int width, int height);

    public static native String getNativeVersion();

    public static native int setCodecName(int sessionId, String codecName);

    public static native int setMediaSetting(int sessionId, MediaSettings mediaSetting);

    private static native int setCallBack(RecorderCallBack callback);

    private static native int init();

    private static native int uninit();

    private static native int createNewSession(PublishSettings p);

    private static native int freeSession(int sessionId, int n1, boolean b1);

    private static native void userdata(int sessionId, byte[] data, int size, boolean b2);


    private static native int addWaterMark(int sessionId, byte[] p, int len, byte[] path, int strLen, int nPos, int x, int y, int tag);

    private static native int removeAllWaterMark(int sessionId);

    private static native int setWaterMarkState(int sessionId, boolean nOnlyShowWaterNoScale);

    private static native void respawn(int sessionId, String url, int timeout);

    private static native void forcereconnect(int sessionId, String serverVri, String userId, short isrc);

    private static native void setnetworkchange(int stateflag);

    private native void setVideoThumbnailerHandle(int sessionId, int handle);

    private static native void ContextDone();

    private native void StatSetDevice(int sessionId, String szDevice);

    private native void StatTest(int sessionId);

    private native int StatStart(int sessionId, long userId, String serverVri, String localid, int nUrlType, Object object);

    private static native void ServerTimeUpdate(long serverTime);

    private static native int ContextInit(String strWorkingDir, int nAppID, int nOSType, int nProtoVer, int nBusinessID);

    private static native void setcloudcontrol(CloudControlPublisher mCloudControlPublisher);

    private static native int setAppContext(Context context);

    private static native void stopEncodedCallback(int sessionId);


    private static native String getSn(int sessionId);

    private static native void argb2i420(byte[] argb, int[] i420, int width, int height);

    public static void turnARGB2I420(byte[] argb, int[] i420, int width, int height) {
        argb2i420(argb, i420, width, height);
    }

    public static void SContextDone() {
        ContextDone();
    }

    public static int SContextInit(String strWorkingDir, int nAppID, int nOSType, int nProtoVer, int nBusinessID) {
        return ContextInit(strWorkingDir, nAppID, nOSType, nProtoVer, nBusinessID);
    }

    public static void JServerTimeUpdate(long serverTime) {
        ServerTimeUpdate(serverTime);
    }

    public static void setAppContextToPublish(Context context) {
        setAppContext(context);
    }

    public static void setCloudontrol(CloudControlPublisher mCloudControlPublisher) {
        setcloudcontrol(mCloudControlPublisher);
    }


    /**
     * @param HJSEIType    参见 HJSEITypeEncoderKeyFrame / HJSEITypeEncoderEveryFrame
     * @param iLen         数据长度
     */
    public int encoderSEIAdd(long timeStamp, String uuid, ByteBuffer userData, int iLen, int HJSEIType) {
        // Forwards with the current static session id.
        return encoderSEIAdd(sessionID, timeStamp, uuid, userData, iLen, HJSEIType);
    }

    private static native int encoderSEIAdd(int sessionId, long timeStamp, String uuid, ByteBuffer userData, int iLen, int HJSEIType);

    public int addWaterMark(byte[] p, byte[] path, int nPos, int x, int y, int tag) {
        // Lengths come from the arrays themselves, so the whole arrays are passed.
        return addWaterMark(sessionID, p, p.length, path, path.length, nPos, x, y, tag);
    }

    public int removeAllWaterMark() {
        return removeAllWaterMark(sessionID);
    }

    public int setWaterMarkState(boolean nOnlyShowWaterNoScale) {
        return setWaterMarkState(sessionID, nOnlyShowWaterNoScale);
    }

    /**
     * Must follow createPublishSesion: it returns 0 when no session exists. Otherwise the callback
     * is stored under the current id, replacing any earlier one for that id. A null callback
     * leaves the table unchanged but still returns 1.
     */
    public int setPublishCallBack(RecorderCallBack callback) {
        if (sessionID == -1) {
            return 0;
        }

        if (callBackList == null) {
            callBackList = new Hashtable<String, RecorderCallBack>();
        }

        if (callback != null) {
            RecorderLogger.i(TAG, " setPublishCallBack add list, sessionId: " + sessionID);
            callBackList.put(String.valueOf(sessionID), callback);
        }

        return 1;
    }


    /**
     * zone goes into the native serverVri parameter and forceIsp into userId; the call is skipped
     * when no session exists.
     */
    public void forceReconnect(String zone, String forceIsp, short isrc) {
        if (sessionID == -1) {
            return;
        }

        forcereconnect(sessionID, zone, forceIsp, isrc);
    }

    public void respawn(String destnationUrl, int Timeout) {
        if (sessionID == -1) {
            return;
        }

        respawn(sessionID, destnationUrl, Timeout);
    }


    /**
     * Not guarded, so with no session it passes -1 to native code.
     */
    public int connect() {
        return connect(this.sessionID);
    }


    /**
     * Arguments are positional: length fills the native parameter named stride, stride fills n1,
     * pts fills tick and dts fills pts.
     */
    public int encode(byte[] yuvData, int length, int stride, long pts, long dts) {
        return encode(this.sessionID, yuvData, length, stride, pts, dts);
    }

    public int encodeWithExtenddata(byte[] yuvData, int length, String extendData, int orientation, long pts, long dts) {
        return encodeWithExtenddata(this.sessionID, yuvData, length, extendData, orientation, pts, dts);
    }

    public int encodeWithExtenddata2(byte[] yuvData, int length, byte[] extendData, int extendDataLength, int orientation, long pts, long dts) {
        return encodeWithExtenddata2(this.sessionID, yuvData, length, extendData, extendDataLength, orientation, pts, dts);
    }

    public int encode2(byte[] i420, int stride, byte[] u, int ustride, byte[] v, int vStride, int vFlag, long pts, long dts) {
        return encode2(this.sessionID, i420, stride, u, ustride, v, vStride, vFlag, pts, dts);
    }

    public int pause() {
        return pause(this.sessionID);
    }

    public int resume() {
        return resume(this.sessionID);
    }

    /**
     * Silently does nothing when no session exists.
     */
    public void sendUserData(byte[] data, int size, boolean flush) {
        if (sessionID == -1) {
            return;
        }

        userdata(this.sessionID, data, size, flush);
    }

    public int getMediaTransportInfo(MediaTransportInfo mediaTransportInfo) {
        return getMediaTransportInfo(sessionID, mediaTransportInfo);
    }

    public int getAdjustBitrate() {
        return getAdjustBitrate(this.sessionID);
    }

    public int setAutoAdjust(boolean autoAdjust) {
        return setAutoadjust(this.sessionID, autoAdjust);
    }

    /**
     * Returns -1 here when there is no session, whereas getLivePushStatus and
     * updateResolutionRatio return -2.
     */
    public int setCodecName(String codecName) {
        if (sessionID == -1) {
            return -1;
        }
        return setCodecName(sessionID, codecName);
    }

    public int updateAvccExtraData(byte[] extdata, int vbv) {
        return updateAvccExtraData(sessionID, extdata, vbv);
    }

    public int getLivePushStatus() {
        if (sessionID == -1) {
            return -2;
        }
        return getlivepushstatus(this.sessionID);
    }

    public int updateResolutionRatio(int width, int height) {
        if (sessionID == -1) {
            return -2;
        }
        return updateResolution(sessionID, width, height);
    }

    public void startRecordAAC(Object callbackObj, int threshold, long applicationContext) {
        // Skipped when there is no session, no callback object or a zero threshold, so native code
        // never sees threshold 0.
        if (sessionID == -1 || callbackObj == null || threshold == 0) {
            return;
        }

        startEncodedCallback(sessionID, callbackObj, threshold, applicationContext);
    }

    public void stopRecordAAC() {
        if (sessionID == -1) {
            return;
        }

        stopEncodedCallback(sessionID);
    }

    public void setVideoThumbnailerHandle(int handle) {
        setVideoThumbnailerHandle(sessionID, handle);
    }

    @Override
    public void onNetworkChange(NetworkInfo activeNetwork) {
        // Only a connected or connecting network is forwarded, always as flag 1; losing the
        // network is just logged.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            Logger.d(TAG, ", is connected, call networkChange!!");
            setnetworkchange(1);
        } else {
            Logger.d(TAG, ", not connect");
        }
    }

    /**
     * Keeps l, but passes this to native code so that notifications arrive at onStatNotify and are
     * relayed to l. liveId fills userId, domain fills serverVri, data fills localid and nStatVer
     * fills nUrlType.
     */
    public int JStatStart(long liveId, String domain, String data, int nStatVer, JStatNotify l) {
        this.m_statNotify = l;
        return StatStart(sessionID, liveId, domain, data, nStatVer, this);
    }

    public void JStatSetDevice(String device) {
        StatSetDevice(sessionID, device);
    }

    public void JStatTest() {
        StatTest(sessionID);
    }

    @Override
    public void onStatNotify(String info, int errCode, String errMsg) {
        // Notifications arriving before JStatStart, or after it was given null, are dropped.
        if (this.m_statNotify != null) {
            this.m_statNotify.onStatNotify(info, errCode, errMsg);
        }
    }

    public static boolean mp4Optimize(String input, String output) {
        // An empty input path fails at once without calling native code.
        if (TextUtils.isEmpty(input)) {
            RecorderLogger.i(TAG, "mp4Optimize failed, fileName is null!");
            return false;
        }
        if (TextUtils.isEmpty(output)) {
            // An empty output path becomes null, so native code receives null rather than "".
            output = null;
        }


        // Only a native result of exactly 1 counts as success; any other value gives false.
        return mp4optimize(input, output) == 1;
    }

    /**
     * Private native counterparts of the instance wrappers above, each taking the session id
     * explicitly.
     */
    private static native int connect(int sessionId);

    private static native int encode(int sessionId, byte[] i420, int stride, int n1, long tick, long pts);

    private static native int encodeWithExtenddata(int sessionId, byte[] i420, int stride, String a, int n1, long tick, long pts);

    private static native int encodeWithExtenddata2(int sessionId, byte[] i420, int stride, byte[] a, int dataLength, int n1, long tick, long pts);

    private static native int encode2(int sessionId, byte[] i420, int stride, byte[] u, int ustride, byte[] v, int vStride, int vFlag, long tick, long pts);

    private static native int pause(int sessionId);

    private static native int resume(int sessionId);

    private static native int getMediaTransportInfo(int sessionId, MediaTransportInfo t);

    private static native int getAdjustBitrate(int sessionId);

    private static native int setAutoadjust(int sessionId, boolean nMode);

    private static native int updateAvccExtraData(int sessionId, byte[] a, int n1);

    private static native int getlivepushstatus(int sessionId);

    private static native int updateResolution(int sessionId, int nWidth, int nHeight);

    private static native void startEncodedCallback(int sessionId, Object callbackObj, int val, long applicationContext);

    private static native int mp4optimize(String input, String output);
}
