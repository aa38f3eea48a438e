/*
 * Pinball variant of the cartoon layer that swaps in its own native initializer and inherits the
 * other cartoon operations. init runs only the base setup through initBase, then queues
 * vmNativeInit, whose override calls the Pinball nativeInit. Native init failures reach the
 * listener as notify id 4096 through this class's own private error path.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.utils.MTLog;

public class MTOgreCartoonLayerPinball extends MTOgreCartoonLayer {
    private final static String TAG = "MTOgreCartoonLayerPinball";

    public final static int MT_OGRE_CARTOONPINBALL_NOTIFY_COLLIDE = 17600;
    public final static int MT_OGRE_CARTOONPINBALL_NOTIFY_FAILED  = 17601;


    static int reportNotifyError(MTOgreCartoonLayerPinball layer,  int value) {
        return layer.onNotifyError(value);
    }

    private int onNotifyError(int value) {
        return onNotifyError(value,"");
    }

    public MTOgreCartoonLayerPinball(MTOgreRender render) {
        super(render);
    }

    @Override
    public int init(final String layerInfo, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG,"init entry");
        if(null==m_OgreRender){
            return -21;
        }

        // initBase rather than super.init: the parent init also queues vmNativeInit, which
        // dispatches to the override here, so the native init would be scheduled twice.
        super.initBase(layerInfo, window, listener);

        final int wndId = window.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret  = vmNativeInit(m_LayerId,m_InitInfo,MTOgreCartoonLayerPinball.this,wndId);
                if(0!=ret){
                    MTOgreCartoonLayerPinball.reportNotifyError(MTOgreCartoonLayerPinball.this,ret);
                }
            }
        });
        return 0;
    }

    private int onNotifyError(int value, String errStr) {
        MTLog.e(TAG,"notify error, value:" + value + ", desc:" + errStr);
        if(null!=m_Listener){
            return m_Listener.onNotify(4096, value, errStr);
        }
        return 0;
    }

    @Override
    public int vmNativeInit(final int id, final String info, final MTOgreNativeListener ogreListener, final int wid){
        // Because this is typed as MTOgreCartoonLayerPinball, overload resolution picks the
        // Pinball nativeInit declared below, not the inherited one taking MTOgreCartoonLayer.
        return nativeInit(this, id,info,ogreListener,wid);

    }

    public static native int nativeInit(MTOgreCartoonLayerPinball layer, int id, String init_info, MTOgreNativeListener ogreListener, int window_id);

}
