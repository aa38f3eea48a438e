/*
 * Exposes an Ogre layer whose requests (init, stop, adding resource info, cancelling, settings)
 * each wrap a call to a static native method in a Runnable handed to m_OgreRender. Native
 * callbacks return through the MTOgreNativeListener methods and go on to m_Listener. The request
 * methods return -21 when m_OgreRender is null, and the String resource overload also does so when
 * its text fails MTUtils.isValidString. Otherwise they return 0 at once, so native failures never
 * show in the return value. Errors from init, adding resources and cancelling reach the listener
 * as notify id 4096 through onNotifyError, while stop and settings errors are only logged.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.base.MTResourceInfo;
import com.welsatix.ogre.base.MTResourceInfoHolder;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTOgreXtraLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private static final String TAG = "MTOgreXtraLayer";
    /**
     * Notify ids in the 0x42xx range; this class never compares against them and passes whatever
     * id arrives in onNativeNotify straight to the listener.
     */
    public static final int MT_OGRE_XTRA_NOTIFY_INIT = 0x4201;
    public static final int MT_OGRE_XTRA_NOTIFY_READY = 0x4202;
    public static final int MT_OGRE_XTRA_NOTIFY_STOP = 0x4203;
    public static final int MT_OGRE_XTRA_NOTIFY_DONE = 0x4204;
    public static final int MT_OGRE_XTRA_NOTIFY_ADDONE = 0x4205;
    public static final int MT_OGRE_XTRA_NOTIFY_TIPINFO = 0x4206;

    /**
     * Java-side record of resource info: the single-item addResInfo appends to it, while the
     * holder overload hands it a whole holder via set.
     */
    private MTResourceInfoHolder m_ResHolder = new MTResourceInfoHolder();

    public MTOgreXtraLayer(MTOgreRender render) {
        super(render);
    }

    @Override
    public void release() {
        super.release();
    }

    // ---- render thread functions

    public int stop() {
        MTLog.i(TAG, "stop entry");
        // -21 is the result when the check below breaks out because no render is attached.
        int ret = -21;

        // The do/while(false) block, used the same way in each request method, lets every check
        // break straight to the return with ret still at its error value.
        do {
            if (m_OgreRender == null) {
                break;
            }
            ret = 0;

            // The base layer stops first, and the native teardown is handed over after it through
            // runSyncTask; its error is only logged, since ret is already 0.
            super.stop();

            m_OgreRender.runSyncTask(new Runnable() {
                @Override
                public void run() {
                    int err = vmNativeDone();
                    if (err != 0) {
                        MTLog.e(TAG, "stop err:" + err);
                    }
                }
            });

        } while (false);

        return ret;
    }

    /**
     * window must be non-null, because its id is read on the calling thread after super.init and
     * captured for the task, while m_LayerId and m_InitInfo are read only when the task runs.
     */
    public int init(String info, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG, "init entry");
        int ret = -21;

        do {
            if (m_OgreRender == null) {
                break;
            }
            ret = 0;
            super.init(info, window, listener);

            final int wndId = window.getWindowId();
            m_OgreRender.runAsyncTask(new Runnable() {
                @Override
                public void run() {
                    // this is passed both as the layer and as the MTOgreNativeListener, whose
                    // onNativeNotify and onNativeRequireMessage below forward to m_Listener.
                    int err = vmNativeInit(m_LayerId, m_InitInfo, MTOgreXtraLayer.this, wndId);
                    if (err != 0) {
                        onNotifyError(err);
                    }
                }
            });

        } while (false);

        return ret;
    }

    /**
     * Returns 0 whether or not a listener is set; the listener's own return value is dropped.
     */
    @Override
    public int onNativeNotify(int notifyId, int value, String desp) {
        MTLog.i(TAG, "onNativeNotify id:" + notifyId + ", value:" + value + ", desc:" + desp);
        if (m_Listener != null) {
            m_Listener.onNotify(notifyId, value, desp);
        }
        return 0;
    }

    /**
     * Returns the listener's reply as given, or an empty string when no listener is set; nIndex is
     * passed through untouched.
     */
    @Override
    public String onNativeRequireMessage(String info, int nIndex) {
        MTLog.i(TAG, "onNativeRequireMessage:" + info + ", flags:" + nIndex);
        String respMsg = "";

        if (m_Listener != null) {
            respMsg = m_Listener.onRequireMessage(info, nIndex);
        }

        return respMsg;
    }

    private int onNotifyError(int value) {
        return this.onNotifyError(value, "");
    }

    /**
     * Reports an error under notify id 4096 and returns the listener's result, or 0 when no
     * listener is set.
     */
    private int onNotifyError(int value, String desc) {
        MTLog.e(TAG, "notify error, value:" + value + ", desc:" + desc);

        if (m_Listener != null) {
            return m_Listener.onNotify(4096, value, desc);
        }
        return 0;
    }

    /**
     * Appends info to m_ResHolder but sends the native side only this one item, serialized from a
     * new holder that contains just it; a null info or a missing render returns -21.
     */
    public int addResInfo(MTResourceInfo info) {
        MTLog.i(TAG, "addResInfo entry");
        int ret = -21;

        do {
            if (m_OgreRender == null) {
               break;
            }

            if (info == null) {
              break;
            }
            ret = 0;

            m_ResHolder.addResInfo(info);
            MTResourceInfoHolder holder = new MTResourceInfoHolder();
            holder.addResInfo(info);
            String interfaceInfo = MTResourceInfoHolder.serialInfo(holder);
            // The 0 set above is replaced by the String overload's result, so serialized text that
            // fails isValidString still gives -21.
            ret = addResInfo(interfaceInfo);

        } while (false);

        return ret;
    }

    /**
     * Unlike the single-item overload, the whole holder goes to m_ResHolder via set, and all of it
     * is serialized and sent in one native call.
     */
    public int addResInfo(MTResourceInfoHolder holder) {
        MTLog.i(TAG, "addResInfos entry");
        int ret = -21;

        do {
            if (m_OgreRender == null) {
                break;
            }

            if (holder == null) {
                break;
            }
            ret = 0;

            m_ResHolder.set(holder);

            String interfaceInfo = MTResourceInfoHolder.serialInfo(holder);
            ret = addResInfo(interfaceInfo);

        } while (false);

        return ret;
    }

    /**
     * Only checks the text and queues the native add; ret becomes 0 just after queueing, and a
     * native error arrives later through onNotifyError.
     */
    public int addResInfo(final String info) {
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        int ret = -21;

        do {
            if (m_OgreRender == null) {
                break;
            }

            if (!MTUtils.isValidString(info)) {
                break;
            }

            m_OgreRender.runAsyncTask(new Runnable() {
                public void run() {
                    int ret = vmNativeAddResInfo(info);
                    if (ret != 0) {
                        onNotifyError(ret);
                    }
                }
            });

            ret = 0;

            MTLog.i(TAG, "addResInfo end");
        } while (false);

        return ret;
    }

    public int cancelAll() {
        MTLog.i(TAG, "cancelAll entry");
        int ret = -21;

        do {
            if (m_OgreRender == null) {
                break;
            }
            ret = 0;

            m_OgreRender.runAsyncTask(new Runnable() {
                public void run() {
                    int ret = vmNativeCancelAll();
                    if (ret != 0) {
                        onNotifyError(ret);
                    }
                }
            });

        } while (false);

        return ret;
    }

    /**
     * Queues info for nativeDoSettings without checking it; unlike addResInfo, a native error here
     * is only logged and never reaches the listener.
     */
    public int doSettings(final String info) {
        MTLog.i(TAG, "setLayerInfo entry");
        int ret = -21;

        do {
            if (m_OgreRender == null) {
                break;
            }
            ret = 0;

            m_OgreRender.runAsyncTask(new Runnable() {
                @Override
                public void run() {
                    int err = vmNativeDoSettings(info);
                    if (err != 0) {
                        MTLog.e(TAG, "stop err:" + err);
                    }
                }
            });

        } while (false);

        return ret;
    }

    // ---- native functions
    public int vmNativeInit(int layerId, String info, MTOgreNativeListener outListener, int wndId) {
        // Each vmNative method passes this as the layer argument to its static native counterpart
        // and returns that code unchanged; vmNativeCancelAll maps to nativeDelResInfos.
        return nativeInit(this, layerId, info, outListener, wndId);
    }

    public int vmNativeDone() {
        return nativeDone(this);
    }

    public int vmNativeAddResInfo(String info) {
        return nativeAddResInfo(this, info);
    }

    public int vmNativeCancelAll() {
        return nativeDelResInfos(this);
    }

    public int vmNativeDoSettings(String info) {
        return nativeDoSettings(this, info);
    }

    /**
     * The native side receives the layer object itself on every call.
     */
    public static native int nativeInit(MTOgreXtraLayer layer, int layerId, String info, MTOgreNativeListener listener, int wndId);

    public static native int nativeDone(MTOgreXtraLayer layer);

    public static native int nativeAddResInfo(MTOgreXtraLayer layer, String interfaceInfo);

    public static native int nativeDelResInfos(MTOgreXtraLayer layer);

    public static native int nativeDoSettings(MTOgreXtraLayer layer, String info);
}
