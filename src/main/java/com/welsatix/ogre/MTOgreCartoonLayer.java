/*
 * Java side of a cartoon render layer that hands its operations to static native methods, passing
 * itself as the layer handle. Most public calls check for a render, log, queue the native call
 * with runAsyncTask and return 0 as soon as it is queued; stop and isAnimoji go through
 * runSyncTask instead. Nonzero native results from init, command, seekStoryUnit and setAnimoji
 * reach the listener as notify id 4096, while the other calls only log them. init registers this
 * object as the native listener, so native events come back through onNativeNotify and
 * onNativeRequireMessage, which relay to m_Listener.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreNativeListener;
import com.welsatix.ogre.edit.EDIdArrayInfo;
import com.welsatix.ogre.edit.SEStoryUnitSeekInfo;
import com.welsatix.utils.MTLog;

import java.util.List;

public class MTOgreCartoonLayer extends MTOgreBaseLayer implements MTOgreNativeListener {
    private final static String TAG = "MTOgreCartoonLayerJavaLayer";

    public final static int  MT_OGRE_CARTOON_NOTIFY_INIT     = 16577;
    public final static int  MT_OGRE_CARTOON_NOTIFY_DONE     = 16578;
    public final static int  MT_OGRE_CARTOON_NOTIFY_READY    = 16579;
    public final static int  MT_OGRE_CARTOON_NOTIFY_STOP	    = 16580;
    public final static int  MT_OGRE_CARTOON_NOTIFY_ADDONE   = 16581;
    public final static int  MT_OGRE_CARTOON_NOTIFY_TIPINFO  = 16582;
    public final static int  MT_OGRE_CARTOON_NOTIFY_RAYHITS  = 16583;
    public final static int  MT_OGRE_CARTOON_NOTIFY_ACTION_EOF  = 16584;

    public final static int  MT_OGRE_CARTOON_NOTIFY_STORYSTART  = 16585;
    public final static int  MT_OGRE_CARTOON_NOTIFY_STORYEND    = 16586;//剧情播放完成（seek 到某一段剧情后，播放完成该段剧情）
    public final static int  MT_OGRE_CARTOON_NOTIFY_STORYTAG_START   = 16587;
    public final static int  MT_OGRE_CARTOON_NOTIFY_STORYTAG_END     = 16588;

    /**
     * Last animoji state known on the Java side, written by setAnimoji after its native call and
     * by isAnimoji from the native answer.
     */
    private boolean m_IsAnimoji = false;

    static void setAnimojiFlag(MTOgreCartoonLayer layer, boolean flag) {
        layer.m_IsAnimoji = flag;
    }

    /**
     * Static bridge the anonymous Runnables use to route a nonzero native result into the private
     * onNotifyError with an empty description.
     */
    static int reportNotifyError(MTOgreCartoonLayer layer,  int value) {
        return layer.onNotifyError(value);
    }
    private int onNotifyError(int value) {
        return onNotifyError(value,"");
    }

    public MTOgreCartoonLayer(MTOgreRender render) {
        super(render);
    }

    /**
     * Schedules native initialization and returns 0 without waiting for it; -21 means no render is
     * attached and nothing was set up. A failure inside nativeInit shows up only later, as
     * listener notify 4096 carrying the native code.
     */
    @Override
    public int init(final String layerInfo, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG, "init entry");
        if (null==m_OgreRender) {
            return -21;
        }

        super.init(layerInfo, window, listener);

        // window must not be null, since its id is read here on the calling thread with no check;
        // only the int is captured by the task.
        final int wndId = window.getWindowId();
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // Passes this both as the layer and as the MTOgreNativeListener, so native
                // callbacks land in onNativeNotify and onNativeRequireMessage; because
                // vmNativeInit dispatches dynamically, a subclass override is what runs here.
                int ret = vmNativeInit(m_LayerId, m_InitInfo, MTOgreCartoonLayer.this, wndId);
                if (0!=ret) {
                    MTOgreCartoonLayer.reportNotifyError(MTOgreCartoonLayer.this, ret);
                }
            }
        });
        return 0;
    }
    /**
     * Runs only the base-layer setup of init without queuing any native init;
     * MTOgreCartoonLayerPinball uses it so that it can schedule its own native initializer.
     */
    public int initBase(final String layerInfo, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTLog.i(TAG, "init entry");
        if (null==m_OgreRender) {
            return -21;
        }

        super.init(layerInfo, window, listener);
        return 0;
    }
    /**
     * Stops the base layer first, then runs nativeDone through runSyncTask; errors from nativeDone
     * are logged but never passed to the listener, and the return is 0 whenever a render exists.
     */
    public int stop(){
        MTLog.i(TAG,"stop entry");
        if (null==m_OgreRender) {
            return -21;
        }
        super.stop();

        m_OgreRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDone();
                if (0!=ret) {
                    MTLog.e(TAG,"stop err:" + ret);
                }
            }
        });
        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Shorthand for the four-argument command with an empty action string.
     */
    public int command(final String cartoonName, final int carmera_cmd, final String info) {
        
        return command(cartoonName,carmera_cmd,"",info);

    }    
    /**
     * Needs a non-null m_OgreRender, since it is used here without a check; returns 0 once the
     * command is queued, and a nonzero native result is later sent to the listener as notify 4096.
     */
    public int command(final String cartoonName, final int carmera_cmd, final String cartoonAction,final String info) {
        MTLog.i(TAG,"name "+cartoonName+" command id "+carmera_cmd+" commandJson "+info);
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeCommand(cartoonName, carmera_cmd, cartoonAction, info);
                if (0 != ret) {
                    MTLog.e(TAG, "command error!");
                    MTOgreCartoonLayer.reportNotifyError(MTOgreCartoonLayer.this, ret);
                }
            }
        });
        return 0;
    }
	
    public int commandSet(final String cartoonName, final int carmera_cmd,final List<String> idList) {
		return commandSet(cartoonName, carmera_cmd, "", idList);
    }
    /**
     * Wraps idList in an EDIdArrayInfo and sends its serialized form as the info string, so the
     * ids travel through the same native command path as command.
     */
    public int commandSet(final String cartoonName, final int carmera_cmd,final String cartoonAction,final List<String> idList) {
		EDIdArrayInfo extraInfo = new EDIdArrayInfo();
		extraInfo.setIdArray(idList);
		return command(cartoonName, carmera_cmd,cartoonAction, EDIdArrayInfo.serialInfo(extraInfo));
    }
    /**
     * Load errors are only logged; the caller gets 0 once the task is queued, before the overlay
     * is loaded.
     */
    public int loadOverlay(final String jOverlayRc, final String jbasePath, final String jparseTab, final String jConfigPath) {
        MTLog.i(TAG,"loadOverlay entry");
        if(null==m_OgreRender) {
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmLoadOverlay(jOverlayRc, jbasePath, jparseTab, jConfigPath);
                if (0 != ret) {
                    MTLog.e(TAG, "loadOverlay err:" + ret);
                }
            }
        });
        return 0;
    }
    public int unloadOverlay() {
        MTLog.i(TAG,"unloadOverlay entry");
        if(null==m_OgreRender) {
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmUnLoadOverlay();
                if (0 != ret) {
                    MTLog.e(TAG, "loadOverlay err:" + ret);
                }
            }
        });
        return 0;
    }

    /**
     * Native-to-Java query: returns the listener's answer, or an empty string when no listener is
     * set.
     */
    public String onNativeRequireMessage(String info, int param) {
        MTLog.i(TAG,"onNativeRequireMessage:" + info + ", flags:" + param);
        if (null==m_Listener) {
            return "";
        }
        return m_Listener.onRequireMessage(info, param);
    }

    /**
     * Relays each native notification unchanged to the listener and returns 0 whatever the
     * listener returns.
     */
    public int onNativeNotify(int id, int param, String info) {
        MTLog.i(TAG,"native notify id:" + id + ", value:" + param + ", desc:" + info);
        if (null!=m_Listener) {
            m_Listener.onNotify(id, param, info);
        }
        return 0;
    }

    /**
     * Needs a non-null m_OgreRender, which is used without a check.
     */
    public int setAnimoji(final String role, final boolean bAnimoji) {
        MTLog.i(TAG,"setAnimoji name " + role + " enable " + bAnimoji);
        m_OgreRender.runAsyncTask(
                new Runnable() {
                    @Override
                    public void run() {
                        int ret = vmSetAnimoji(role, bAnimoji);
                        if (0 != ret) {
                            MTLog.e(TAG, "setAnimoji error!");
                            MTOgreCartoonLayer.reportNotifyError(MTOgreCartoonLayer.this, ret);
                        }
                        // The flag is written even when vmSetAnimoji fails, so it holds the
                        // requested value rather than one the native side confirmed.
                        setAnimojiFlag(MTOgreCartoonLayer.this, bAnimoji);
                    }
                });
        return 0;
    }
    /**
     * result[0] is read right after runSyncTask, so this relies on the task having finished by the
     * time runSyncTask returns; otherwise it returns false. The one-element array lets the
     * Runnable hand its value back to the enclosing method.
     */
    public boolean isAnimoji(final String role) {
        MTLog.i(TAG,"isAnimoji name: " + role);
        final boolean[] result = new boolean[1];
        m_OgreRender.runSyncTask(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isAnimoji = vmIsAnimoji(role);
                        result[0] = isAnimoji;
                        setAnimojiFlag(MTOgreCartoonLayer.this, isAnimoji);
                    }
                });
        return result[0];
    }

    /**
     * Applies a settings string to the native layer asynchronously; a nonzero result is only
     * logged.
     */
    public int doSettings(final String info) {
        MTLog.i(TAG,"setLayerInfo entry");
        if (null==m_OgreRender) {
            return -21;
        }

        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmNativeDoSettings(info);
                if (0 != ret) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });

        return 0;
    }
    /**
     * Shared error path: logs the code and, if a listener exists, sends notify id 4096 with the
     * code as param and errStr as info, returning the listener's result; with no listener it
     * returns 0.
     */
    private int onNotifyError(int value,String errStr) {
        MTLog.e(TAG,"notify error, value:" + value + ", desc:" + errStr);
        if (m_Listener != null) {
            return m_Listener.onNotify(4096, value, errStr);
        }
        return 0;
    }
	/*故事线seek功能
	 *使用 SEStoryUnitSeekInfo
	 **/
    public int seekStoryUnit(final int  i_nSegIdx){
        MTLog.i(TAG,"seekStoryUnit " + i_nSegIdx);
        m_OgreRender.runAsyncTask(
        new Runnable() {
            @Override
            public void run() {

                // The seek request is built and serialized on the render task, so seekStoryUnit(3)
                // queues a task that serializes an SEStoryUnitSeekInfo with segment index 3 and
                // sends it with no cartoon name or action under command id 2048, the same native
                // entry command uses.
                SEStoryUnitSeekInfo tmpInfo;
                tmpInfo = new SEStoryUnitSeekInfo();
                tmpInfo.setSeekSegIdx(i_nSegIdx);
                String json = SEStoryUnitSeekInfo.serialInfo(tmpInfo);
                MTLog.i(TAG,"SE_COMMAND_STORYUNIT_SEEK" + " json: " + json);
                int ret = vmNativeCommand("", 2048, "",json);
                if(0 != ret){
                    MTLog.e(TAG,"command error!");
                    MTOgreCartoonLayer.reportNotifyError(MTOgreCartoonLayer.this,ret);
                }
            }
        });
        return 0;
    }
    /**
     * Queues a thumbnail request and returns 0; native errors are only logged.
     */
    public int thumbnail(final String info){
        MTLog.i(TAG,"thumbnail entry");
        if(null==m_OgreRender){
            return -21;
        }
        m_OgreRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = vmThumbnail(info);
                if(0 != ret){
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });
        return 0;
    }

    /**
     * The vm* methods are thin instance wrappers that add this as the layer argument of the
     * matching static native; subclasses can override them to reach a different native entry.
     */
    public int vmNativeCommand(final String cartoonName, final int carmera_cmd, final String cartoonAction, final String info ){
        return nativeCommand(this, cartoonName, carmera_cmd, cartoonAction, info);
    }
    public int vmNativeInit(final int id, final String info, final  MTOgreNativeListener ogreListener, final int wid){
        return nativeInit(this, id, info, ogreListener, wid );
    }
    public int vmNativeDone() {
        return nativeDone(this);
    }
    public int vmNativeDoSettings(final String info){
        return nativeDoSettings(this, info);
    }

    public int vmLoadOverlay(final String jOverlayRc, final String jbasePath, final String jparseTab, final String jConfigPath)
    {
        return nativeLoadOverlay(this, jOverlayRc, jbasePath, jparseTab, jConfigPath);
    }

    public int vmUnLoadOverlay()
    {
        return nativeUnLoadOverlay(this);
    }

    public int vmSetAnimoji(final String strRole, final boolean isAnimoji){
        return nativeSetAnimoji(this, strRole, isAnimoji);
    }
    public int vmThumbnail(final String strRole){
        return nativeThumbnail(this, strRole);
    }

    public boolean vmIsAnimoji(final String strRole) {
        return nativeIsAnimoji(this, strRole);
    }

    /**
     * The natives are static and take the layer object explicitly as their first argument.
     */
    public static native int nativeInit(MTOgreCartoonLayer layer, int id, String init_info, MTOgreNativeListener ogreListener, int window_id);
    public static native int nativeDone(MTOgreCartoonLayer layer);
    public static native int nativeDoSettings(MTOgreCartoonLayer layer, String layer_info);
    public static native int nativeLoadOverlay(MTOgreCartoonLayer layer, String jOverlayRc, String jbasePath, String jparseTab, String jConfigPath);
    public static native int nativeUnLoadOverlay(MTOgreCartoonLayer layer);
    public static native int nativeThumbnail(MTOgreCartoonLayer layer, String info);

    public static native int nativeCommand(MTOgreCartoonLayer layer, String cartoonName, int carmera_cmd, String cartoonAction, String info );
    public static native int nativeSetAnimoji(MTOgreCartoonLayer layer, String strRole, boolean isAnimoji);
    public static native boolean nativeIsAnimoji(MTOgreCartoonLayer layer, String strRole);

    public static byte[] protoTest(int serv) {
        return null;
    }
    private static int protoTestInt(int i) {
        return 0;
    }

}
