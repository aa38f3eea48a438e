/*
 * Java side of a doodle render layer that records resource entries locally in m_ResHolder and
 * sends them, serialized as strings, to static native methods. The control methods check for a
 * render, queue the native call with runAsyncTask and return 0 once it is queued, or -21 when the
 * render or input is missing; stop uses runSyncTask. Nonzero results from init, addResInfo, cancel
 * and cancelAll reach the listener as notify id 4096, while stop and doSettings only log them.
 * init passes this as the native listener, so native events return through onNativeNotify and
 * onNativeRequireMessage.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreDoodleLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private final static String TAG = "MTOgreDoodleLayer";

    public final static int  MT_OGRE_DOODLE_NOTIFY_INIT         = 16433;
    public final static int  MT_OGRE_DOODLE_NOTIFY_READY        = 16434;
    public final static int  MT_OGRE_DOODLE_NOTIFY_STOP         = 16435;
    public final static int  MT_OGRE_DOODLE_NOTIFY_DONE         = 16436;

    public final static int  MT_OGRE_DOODLE_NOTIFY_ADDONE       = 16437;
    public final static int  MT_OGRE_DOODLE_NOTIFY_TIPINFO        = 16438;

    /**
     * Java-side record of the resources passed in: replaced by the holder overload of addResInfo
     * and appended to by the single-entry overload.
     */
    private MTResourceInfoHolder m_ResHolder;
    public MTOgreDoodleLayer(MTOgreRender render) {
        super(render);
        m_ResHolder=new MTResourceInfoHolder();
    }

    static int reportNotifyError(MTOgreDoodleLayer layer,  int value) {
        return layer.onNotifyError(value);
    }
    private int onNotifyError(int value) {
        return onNotifyError(value,"");
    }


    /**
     * Returns 0 once native init is queued; window must not be null because its id is read without
     * a check.
     */
    @Override
    public int init(final String layerInfo, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG,"init entry");
        if(null==m_OgreRender){
            return -21;
        }

        super.init(layerInfo,window,listener);

        final int wndId = window.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreDoodleLayer.this, wndId);
                if (0 != ret) {
                    MTOgreDoodleLayer.reportNotifyError(MTOgreDoodleLayer.this, ret);
                }
            }
        });
        return 0;
    }
    /**
     * Stops the base layer, then runs nativeDone through runSyncTask; its errors are only logged.
     */
    public int stop(){
        MTLog.i(TAG,"stop entry");
        if(null==m_OgreRender){
            return -21;
        }
        super.stop();

        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDone();
                if(0!=ret){
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });
        return 0;
    }
    @Override
    public void release() {
        super.release();
    }
    public int addResInfo(final MTResourceInfoHolder holder) {
        MTLog.i(TAG,"addResInfos entry");
        if(null==m_OgreRender||null==holder){
            return -21;
        }

        // The local record is changed before the string overload validates the serialized text, so
        // a -21 from that overload still leaves m_ResHolder updated.
        m_ResHolder.set(holder);

        return addResInfo(MTResourceInfoHolder.serialInfo(holder));
    }

    public int addResInfo(final MTResourceInfo info) {
        MTLog.i(TAG,"addResInfo entry");
        if(null==m_OgreRender|| info == null){
            return -21;
        }

        m_ResHolder.addResInfo(info);

        // Only the new entry is sent, in a fresh one-item holder, while m_ResHolder keeps the
        // running total; two calls with entries A and B send A, then B, and leave both in
        // m_ResHolder.
        MTResourceInfoHolder holder = new MTResourceInfoHolder();
        holder.addResInfo(info);

        return addResInfo(MTResourceInfoHolder.serialInfo(holder));
    }

    public int addResInfo(final String info) {
        MTLog.i(TAG,"addResInfo entry, info:" + info);
        // Text that MTUtils.isValidString rejects returns -21 before anything is queued.
        if(null==m_OgreRender|| !MTUtils.isValidString(info)){
            return -21;
        }

        final String serialInfo = info;
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret=vmNativeAddResInfo(serialInfo);
                if(0!=ret){
                    MTOgreDoodleLayer.reportNotifyError(MTOgreDoodleLayer.this,ret);
                }
            }
        });
        MTLog.i(TAG,"addResInfo end");
        return 0;
    }

    /**
     * cancel and cancelAll differ only in which native entry they queue; both send a nonzero
     * result to the listener as notify 4096.
     */
    public int cancel() {
        MTLog.i(TAG,"cancel entry");
        if(null==m_OgreRender){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret=vmNativeCancel();
                if(0!=ret){
                    MTOgreDoodleLayer.reportNotifyError(MTOgreDoodleLayer.this,ret);
                }
            }
        });
        return 0;
    }
    public int cancelAll() {
        MTLog.i(TAG,"cancelAll entry");
        if(null==m_OgreRender){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret=vmNativeCancelAll();
                if(0!=ret){
                    MTOgreDoodleLayer.reportNotifyError(MTOgreDoodleLayer.this,ret);
                }
            }
        });
        return 0;
    }

    /**
     * Returns the listener's answer, or an empty string when no listener is set.
     */
    public String onNativeRequireMessage(String info, int param) {
        MTLog.i(TAG,"onNativeRequireMessage:" + info + ", flags:" + param);
        if(null==m_Listener){
            return "";
        }
        return m_Listener.onRequireMessage(info, param);
    }

    /**
     * Forwards every native notification to the listener and returns 0 whatever the listener
     * returns.
     */
    public int onNativeNotify(int id, int param, String info) {
        MTLog.i(TAG,"onNativeNotify id:" + id + ", value:" + param + ", desc:" + info);
        if(null!=m_Listener){
            m_Listener.onNotify(id,param,info);
        }
        return 0;
    }
    public int doSettings(final String info) {
        MTLog.i(TAG,"setLayerInfo entry");
        if(null==m_OgreRender){
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDoSettings(info);
                if(0!=ret){
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });

        return 0;
    }
    /**
     * Logs the code and, if a listener exists, returns its result for notify id 4096 with the code
     * as param; otherwise returns 0.
     */
    private int onNotifyError(int value,String errStr) {
        MTLog.e(TAG,"notify error, value:" + value + ", desc:" + errStr);
        if(m_Listener != null){
            return m_Listener.onNotify(4096,value,errStr);
        }
        return 0;
    }

    /**
     * Thin wrappers that pass this as the layer argument of the matching static native method.
     */
    public int vmNativeCancel(){
        return nativeCancel(this);
    }
    public int vmNativeCancelAll(){
        return nativeCancelAll(this);
    }
    public int vmNativeInit(final int id, final String info, final MTOgreNativeListener ogreListener, final int wid){
        return nativeInit(this, id,info,ogreListener,wid);
    }
    public int vmNativeDone(){
        return nativeDone(this);
    }
    public int vmNativeDoSettings(final String info){
        return nativeDoSettings(this,info);
    }

    public int vmNativeAddResInfo(final String strInfo){
        return nativeAddResInfo(this,strInfo);
    }
    public static native int nativeInit(MTOgreDoodleLayer layer, int id, String init_info, MTOgreNativeListener ogreListener, int window_id);
    public static native int nativeDone(MTOgreDoodleLayer layer);
    public static native int nativeDoSettings(MTOgreDoodleLayer layer, String layer_info);
    public static native int nativeAddResInfo(MTOgreDoodleLayer layer,String jInfo);
    public static native int nativeCancel(MTOgreDoodleLayer layer);
    public static native int nativeCancelAll(MTOgreDoodleLayer layer);

}
