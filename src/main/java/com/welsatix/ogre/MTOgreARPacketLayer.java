/*
 * Java side of a native AR layer: control calls go to static native methods, and native events
 * come back through MTOgreNativeListener to the registered base listener. init and stopPu queue
 * native work asynchronously on the render's task runner and report failures to the listener as
 * event 4096, while stop runs native teardown synchronously. freezedPu and setQuaternion call
 * native code directly on the caller's thread. init hands native code m_LayerId, m_InitInfo and
 * this object as its listener, so it precedes the other calls.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTPickResHolder;
import com.welsatix.utils.MTLog;

public class MTOgreARPacketLayer extends MTOgreBaseLayer implements MTOgreNativeListener {

    /**
     * Values of nArg for a pick-up result event; only PICKUP_SUCCESS causes sDesc to be parsed.
     */
    public final static int PICKUP_FAIL                     =   0;
    public final static int PICKUP_SUCCESS                  =   1;

    /**
     * Event IDs arriving in onNativeNotify, each forwarded unchanged to the listener.
     */
    public final static int MT_OGRE_ARPACKET_NOTIFY_INIT            = 16465;                //初始化通知
    public final static int MT_OGRE_ARPACKET_NOTIFY_DONE            = 16466;                //完成，运行stop才进行通知
    public final static int MT_OGRE_ARPACKET_NOTIFY_READY           = 16467;                //准备完成通知,可以增加
    public final static int MT_OGRE_ARPACKET_NOTIFY_ADDONE          = 16468;                //增加一个纸片
    public final static int MT_OGRE_ARPACKET_NOTIFY_TIPINFO         = 16469;                //显示滤镜信息
    public final static int MT_OGRE_ARPACKET_NOTIFY_QUATERNION      = 16470;                //四元数状态
    public final static int MT_OGRE_ARPACKET_NOTIFY_PARTICLESTART   = 16471;                //纸片飞出开始
    public final static int MT_OGRE_ARPACKET_NOTIFY_PARTICLEEND     = 16472;                //纸片飞出完成
    public final static int MT_OGRE_ARPACKET_NOTIFY_PICKUPRES       = 16473;                //收起结束
    public final static int MT_OGRE_ARPACKET_NOTIFY_PICKUPPOLICY    = 16474;                 //收起策略开始

    public MTOgreARPacketLayer(MTOgreRender render){
        super(render);
    }

    private static final String TAG = "MTOgreEntityJavaLayer";

    @Override
    public int init(final String sInitInfo, MTOgreRenderWindow wnd, MTOgreBaseListener listener) {

        MTLog.i(TAG, "init entry");
        // Without a render there is no task runner, so init fails before base state is touched.
        if ( null == m_OgreRender) return -21;

        int ret = 0;

        // The queued task reads m_LayerId and m_InitInfo after this call rather than the
        // arguments.
        super.init(sInitInfo, wnd, listener);

        // The window id is read now, on the calling thread, because the task runs later.
        final int wndId = wnd.getWindowId();

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = 0;

                //异步方式
                ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreARPacketLayer.this, wndId);
                if (ret != 0) {
                    reportError(MTOgreARPacketLayer.this, ret);
                }
            }
        });

        // Returns 0 at once; a native init error reaches the listener only through reportError.
        return ret;
    }

    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (null == m_OgreRender) return -21;
        int ret = 0;

        super.stop();
        // Runs synchronously so native teardown finishes before stop returns; errors are only
        // logged and stop returns 0.
        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = 0;

                //同步方式
                ret = vmNativeDone();
                if (ret != 0) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });

        return ret;
    }


    /**
     * Routes a native error code to the listener through onNotifyError with an empty description.
     */
    static int reportError(MTOgreARPacketLayer obj, int err) {
        return obj.onNotifyError(err);
    }


    @Override
    public int onNativeNotify(int nEvent, int nArg, String sDesc) {
        MTLog.i(TAG, "native notify id" + ":" + nEvent + ", value:" + nArg + ", desc:" + sDesc);
        if ( nEvent == 	MT_OGRE_ARPACKET_NOTIFY_PICKUPRES )
        {
            // sDesc is parsed into a holder only for a successful pick-up; the event is forwarded
            // below in every case.
            if ( nArg == MTOgreARPacketLayer.PICKUP_SUCCESS )
            {
                //提取信息
                MTPickResHolder holder = MTPickResHolder.deserialInfo(sDesc);
                holder.getResbeans();
            }
        }
        if ( m_Listener != null )
            m_Listener.onNotify(nEvent, nArg, sDesc);
        return 0;
    }

    @Override
    public String onNativeRequireMessage(String sID, int nArg) {
        MTLog.i(TAG, "onNativeRequireMessage:" + sID + ", flags:" + nArg);
        // The listener's reply goes back to native code; with no listener it gets an empty string.
        if ( m_Listener != null )
            return 	m_Listener.onRequireMessage(sID, nArg);
        return "";
    }

    @Override
    public void release() {
        super.release();
    }

    public int stopPu(final int idx)
    {
        // Queued asynchronously, so the method returns 0 and a native error arrives as an error
        // notification.
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                //异步方式
                ret = vmNativeStopPu(idx);
                if ( ret != 0 )
                    reportError(MTOgreARPacketLayer.this, ret);
            }
        });

        return 0;
    }

    /**
     * Called on the caller's thread, returning the native code directly.
     */
    public int freezedPu(int idx)
    {
        return vmNativeFreezedPu(idx);
    }

    public int setQuaternion(float w, float x, float y, float z) { return vmNativeSetQuaternion(w, x, y, z); }

    private int onNotifyError(int err)
    {
        return onNotifyError(err, "");
    }

    /**
     * Errors are sent as event 4096 with err as the argument; returns the listener's result, or 0
     * with no listener.
     */
    private int onNotifyError(int err, String desc)
    {
        MTLog.e(TAG, "notify error, value:" + err + ", desc:" + desc);
        if ( m_Listener != null )
            return m_Listener.onNotify(4096, err, desc);
        return 0;
    }


    /**
     * Each native takes the layer instance first; the vmNative wrappers below pass this.
     */
    public static native int nativeDone(MTOgreARPacketLayer this_);
    public static native int nativeInit(MTOgreARPacketLayer this_, int nLayerID, String sInitInfo, MTOgreNativeListener listener, int wndId);
    public static native int nativeStopPu(MTOgreARPacketLayer this_, int idx);
    public static native int nativeFreezedPu(MTOgreARPacketLayer this_, int idx);
    public static native int nativeSetQuaternion(MTOgreARPacketLayer this_, float w, float x, float y, float z);

    public int vmNativeSetQuaternion(float w, float x, float y, float z) { return nativeSetQuaternion(this, w, x, y, z); }

    public int vmNativeStopPu(int idx) { return nativeStopPu(this, idx); }

    public int vmNativeDone() { return nativeDone(this); }

    public int vmNativeInit(int nLayerID, String sInitInfo, MTOgreNativeListener listener, int wndId) { return nativeInit(this, nLayerID, sInitInfo, listener, wndId); }

    public int vmNativeFreezedPu(int idx) { return nativeFreezedPu(this, idx); }

}
