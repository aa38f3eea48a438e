/*
 * Drives a native game layer from Java. Each public command checks that a renderer is attached,
 * queues the matching native call on it through runAsyncTask and returns at once; stop instead
 * calls nativeDone through runSyncTask. Failures of queued calls come back through onNotifyError.
 * Native events arrive in onNativeNotify once setGameListener has registered this object as the
 * native listener, and both methods forward to the listener field this class keeps itself.
 * Resource descriptions are recorded in a local holder and sent to native code only as serialized
 * strings. Two static builders return fixed startup scripts for the renderer, and only the second
 * declares a layer.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResHolder;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTFingerGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private final static  String	            TAG = "MTFingerGameLayer";
    /**
     * Ids compared against the id argument of onNativeNotify; only the tip-info id gets extra
     * handling, and all ids are forwarded to the listener alike.
     */
    public static final int MT_FINGERGAME_NOTIFY_INIT    = 0x00003031; //初始化
    public static final int MT_FINGERGAME_NOTIFY_DONE    = 0x00003032; //完成
    public static final int MT_FINGERGAME_NOTIFY_ADDONE = 0x00003033; //添加成功
    public static final int MT_FINGERGAME_NOTIFY_TIPINFO = 0x00003034; //添加提示文本

    // this layer keeps its own listener instead of the base one
    private MTBaseGameListener  m_Listener;

    /**
     * Local record of the resources sent through the object and holder overloads of addResInfo;
     * getResInfoList exposes its list directly.
     */
    private MTLayerResHolder    m_ResHolder = new MTLayerResHolder();

    /**
     * Last init string that passed MTUtils.isValidString; an invalid string leaves the previous
     * value in place, and the queued nativeInit reads this field only when the task runs.
     */
    private String              mInitInfo = "";

    public MTFingerGameLayer(final MTCocos2dxRender context){
        super(context);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Native entry points; each takes this layer as its first argument, and the Java wrappers
     * treat any nonzero result as a failure.
     */
    public native static int nativeInit(MTFingerGameLayer context,int layerId, String info);
    public native static int nativeDone(MTFingerGameLayer context);

    public native static int nativeLaunch(MTFingerGameLayer context);
    public native static int nativeCancel(MTFingerGameLayer context);
    public native static int nativeCancelAll(MTFingerGameLayer context);

    public native static int nativeAddResFile(MTFingerGameLayer context,String resfile,int styleid,float startx,float starty,float endx,float endy,float time);
    public native static int nativeAddResInfo(MTFingerGameLayer context,String info);
    public native static int nativeCheckAction(MTFingerGameLayer context,int action);
    public native static int nativeSetRegion(MTFingerGameLayer context,int leftx,int topy);
    public native static int nativeSetListener(MTFingerGameLayer context,MTGameNativeListener listener);

    /**
     * Builds a script with one game and no layers, fixed to a 1080x1920 screen at density 2.625
     * and 16 frames per second whatever the device; the game run id is read from the renderer's
     * static getGameIndex when this is called.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {

        MTCocosGameInfo script = new MTCocosGameInfo();

        script.setVersion("1.2");
        script.screen_desity = 2.625f;
        script.screen_width = 1080;
        script.screen_height = 1920;

        MTCocosGameInfo.GameListBean game = new MTCocosGameInfo.GameListBean();
        game.game_type = 1;
        game.game_subtype = 0;
        game.game_runid = MTCocos2dxRender.getGameIndex();

        game.game_id = "10000182";
        game.game_name = "magicrender";
        game.game_path = "";
        game.frameRate = 16;
        game.game_interval = 0;
        script.game_list.add(game);

        return script;
    }

    /**
     * Same game as getDefaultStartupScript but at 30 frames per second and with one layer entry,
     * LFinger, whose run id is read from the renderer's static getLayerIndex at build time.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {

        MTCocosGameInfo script = new MTCocosGameInfo();

        script.setVersion("1.2");
        script.screen_desity = 2.625f;
        script.screen_width = 1080;
        script.screen_height = 1920;

        MTCocosGameInfo.GameListBean game = new MTCocosGameInfo.GameListBean();
        game.game_type = 1;
        game.game_subtype = 0;
        game.game_runid = MTCocos2dxRender.getGameIndex();

        game.game_id = "10000182";
        game.game_name = "magicrender";
        game.game_path = "";
        game.frameRate = 30;
        game.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean layer = new MTCocosGameInfo.GameListBean.GameLayersBean();
        layer.game_layer_id = "LFinger";
        layer.game_layer_name = "Finger";
        layer.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        layer.game_layer_type = 2;
        layer.game_event_type = 0x3f;
        layer.game_layer_attr = "";
        game.game_layers.add(layer);

        script.game_list.add(game);

        return script;
    }

    /**
     * Stores the listener in this class's own field without calling the base version, then queues
     * nativeSetListener with this object as the native listener. A null listener is accepted, and
     * onNotifyError and onNativeNotify then just skip forwarding. The returned 0 only means the
     * task was handed to the renderer; a native failure is reported later as error 4096.
     */
    @Override
    public int setGameListener(final MTBaseGameListener listener){
        MTLog.i(TAG,"setGameListener entry");
        if(m_MTCocosRender == null)
            return   -21;
        this.m_Listener = listener;
        m_MTCocosRender.runAsyncTask(new Runnable(){
            @Override
            public void run() {
                int ret = nativeSetListener(MTFingerGameLayer.this, MTFingerGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG,"setGameListener end");
        return 0;
    }

    /**
     * Logs the error and passes it to the stored listener if one is set; every queued wrapper
     * calls this with err 4096 and the native return code as value.
     */
    private int onNotifyError(int err, int value) {
        MTLog.e(TAG,"notify error, id:"+err+", value:"+value);
        if(m_Listener != null)
            m_Listener.onError(err,value);
        return 0;
    }

    /**
     * Runs the base init first, then queues nativeInit with m_LayerId and mInitInfo. Both are read
     * when the task runs, not when init is called.
     */
    public int init(String info) {
        MTLog.i(TAG,"init entry");
        if(m_MTCocosRender == null)
            return   -21;
        super.init(info);
        if(MTUtils.isValidString(info)) {
            mInitInfo = info;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTFingerGameLayer.this, m_LayerId, mInitInfo);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * As with every queued wrapper, 0 comes back as soon as the task is queued, not after
     * nativeCancel succeeds; -21 means nothing was queued because no renderer is attached.
     */
    public int cancel(){
        MTLog.i(TAG,"cancel entry");
        if(m_MTCocosRender == null)
            return   -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTFingerGameLayer.this);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Queues nativeCancelAll with no arguments beyond this layer; its result is handled like that
     * of cancel.
     */
    public int cancelAll(){
        MTLog.i(TAG,"cancelAll entry");
        if(m_MTCocosRender == null)
            return   -21;
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTFingerGameLayer.this);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Queues nativeLaunch; a nonzero native result reaches the listener only through
     * onNotifyError.
     */
    public int launch(){
        MTLog.i(TAG,"addAnimSprite entry");
        if(m_MTCocosRender == null)
            return   -21;
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeLaunch(MTFingerGameLayer.this);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Returns the holder's own list object rather than a copy, so a caller who changes it changes
     * this layer's record.
     */
    public List<MTLayerResourceInfo> getResInfoList() {
        return m_ResHolder.resbeans;
    }

    /**
     * Appends res to the local list before serializing it, then sends only that one entry through
     * the string overload. If the serialized string fails the validity check there, the call
     * returns -21 but res stays in the list.
     */
    public int addResInfo(final MTLayerResourceInfo res) {
        MTLog.i(TAG,"addResInfo entry");
        if ((m_MTCocosRender == null) || (res == null))
            return -21;

        m_ResHolder.resbeans.add(res);

        return addResInfo(MTLayerResourceInfo.serialInfo(res));
    }

    /**
     * Hands res to m_ResHolder.set and then serializes the whole local holder, so native code
     * receives the holder's full contents in one string.
     */
    public int addResInfos(final MTLayerResHolder res) {
        MTLog.i(TAG,"addResInfos entry");
        if ((m_MTCocosRender == null) || (res == null))
            return -21;

        m_ResHolder.set(res);
        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    /**
     * Queues nativeAddResFile with the path, action id, start and end points and duration exactly
     * as given; the final parameters are captured at call time, and no argument is checked here.
     */
    public int addResFile(final String respath, final int actionid, final float startx, final float starty, final float endx, final float endy, final float duration){
        MTLog.i(TAG,"addResFile entry");
        if(m_MTCocosRender == null)
            return   -21;
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResFile(MTFingerGameLayer.this, respath, actionid, startx, starty, endx, endy, duration);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Returns -21 without queueing if there is no renderer or the string fails
     * MTUtils.isValidString; otherwise it returns 0 and reports any native failure later.
     */
    public int addResInfo(final String resinfo){
        MTLog.i(TAG,"addResInfo entry, info:"+resinfo);
        if ((m_MTCocosRender == null) || !MTUtils.isValidString(resinfo))
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTFingerGameLayer.this, resinfo);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG,"addResInfo end");
        return 0;
    }

    /**
     * Queues nativeCheckAction with the action code captured at call time and passed unchanged.
     */
    public int checkAction(final int action){
        MTLog.i(TAG,"checkSprite entry");
        if(m_MTCocosRender == null)
            return   -21;
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCheckAction(MTFingerGameLayer.this, action);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Queues nativeSetRegion with the given left and top integers; no range check is done on this
     * side.
     */
    public int setRegion(final int leftx,final int topy){
        MTLog.i(TAG,"setRegion entry");
        if(m_MTCocosRender == null)
            return   -21;
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetRegion(MTFingerGameLayer.this, leftx, topy);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }
    /**
     * Logs every native event, logs the tip-info text a second time, and then forwards each event
     * to the stored listener when one is set. It always returns 0 to the native caller.
     */
    @Override
    public int onNativeNotify(int id, int value, String desc){
        MTLog.i(TAG,"native notify id:"+id+", value:"+value+", desc:"+desc);
        if(id == MT_FINGERGAME_NOTIFY_TIPINFO) {
            MTLog.i(TAG,"tip info:"+desc);
        }

        if(m_Listener != null)
            m_Listener.onNotify(id, value, desc);
        return 0;
    }

    /**
     * Calls the base stop first and then runs nativeDone through runSyncTask; a nonzero result is
     * only logged and, unlike the queued wrappers, never reaches the listener.
     */
    @Override
    public int stop() {
        MTLog.i(TAG,"stop entry");
        if(m_MTCocosRender == null)
            return   -21;
        super.stop();

        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTFingerGameLayer.this);
                if(ret != 0)
                {
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });
        return 0;
    }
}
