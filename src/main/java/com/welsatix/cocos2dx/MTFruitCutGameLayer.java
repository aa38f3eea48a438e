/*
 * Drives a second native game layer with the same pattern. Commands check for an attached
 * renderer, queue a native call through runAsyncTask and return 0 right away, while stop calls
 * nativeDone through runSyncTask. No listener field is declared here: setGameListener hands the
 * listener to the base class, and onNotifyError and onNativeNotify read the inherited m_Listener.
 * Resources are recorded in a local holder and reach native code only as serialized strings. One
 * static builder returns a startup script that declares this layer.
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

public class MTFruitCutGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private final static  String		TAG = "MTFruitCutGameLayer";
    /**
     * Notify ids for this layer; no id is compared in this class, since onNativeNotify forwards
     * every id alike.
     */
    public static final int MT_FRUITCUT_NOTIFY_INIT			= 0x00003051; //初始化
    public static final int MT_FRUITCUT_NOTIFY_DONE			= 0x00003052; //完成
    public static final int MT_FRUITCUT_NOTIFY_ADDONE    = 0x00003053; //添加成功

    /**
     * Local record of resources added through the object and holder overloads of addResInfo;
     * getResInfoList returns its list directly.
     */
    private MTLayerResHolder    m_ResHolder = new MTLayerResHolder();

    /**
     * Last init string that passed MTUtils.isValidString; the queued nativeInit reads it when the
     * task runs.
     */
    private String              mInitInfo = "";

    public MTFruitCutGameLayer(final MTCocos2dxRender context){
        super(context);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Four native calls are declared for this layer, each taking the layer as its first argument;
     * the wrappers treat a nonzero result as failure.
     */
    public native static int nativeInit(MTFruitCutGameLayer context,int layerId, String info);
    public native static int nativeDone(MTFruitCutGameLayer context);

    public native static int nativeAddResInfo(MTFruitCutGameLayer context,String info);
    public native static int nativeSetListener(MTFruitCutGameLayer context,MTGameNativeListener listener);

    /**
     * Builds a single-game script at 1080x1920, density 2.625 and 30 frames per second, with one
     * layer entry, LFruitCut; the game and layer run ids come from the renderer's static index
     * getters at call time.
     */
    public static MTCocosGameInfo getFruitCutDefaultStartupScript() {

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
        layer.game_layer_id = "LFruitCut";
        layer.game_layer_name = "FruitCut";
        layer.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        layer.game_layer_type = 2;
        layer.game_event_type = 0x3f;
        layer.game_layer_attr = "";
        game.game_layers.add(layer);

        script.game_list.add(game);

        return script;
    }

    /**
     * Passes the listener to the base setGameListener, then queues nativeSetListener with this
     * object as the native listener; a native failure comes back as error 4096.
     */
    @Override
    public int setGameListener(final MTBaseGameListener listener){
        MTLog.i(TAG,"setGameListener entry");
        if(m_MTCocosRender == null)
            return   -21;
        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetListener(MTFruitCutGameLayer.this, MTFruitCutGameLayer.this);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        MTLog.i(TAG,"setGameListener end");
        return 0;
    }

    /**
     * Uses the inherited m_Listener, so an error reaches a listener only if the base class holds
     * one.
     */
    private int onNotifyError(int err, int value) {
        MTLog.e(TAG,"notify error, id:"+err+", value:"+value);
        if(m_Listener != null)
            m_Listener.onError(err,value);
        return 0;
    }

    /**
     * Base init first; then the string is kept only if it is valid, and nativeInit is queued with
     * m_LayerId and mInitInfo read when the task runs.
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
                int ret = nativeInit(MTFruitCutGameLayer.this, m_LayerId, mInitInfo);
                if(ret != 0)
                {
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    public List<MTLayerResourceInfo> getResInfoList() {
        return m_ResHolder.resbeans;
    }

    /**
     * Returns -21 without queueing when there is no renderer or the string fails
     * MTUtils.isValidString; otherwise it returns 0 at once, and any native failure arrives later
     * through onNotifyError.
     */
    public int addResInfo(final String resinfo){
        MTLog.i(TAG,"addResInfo entry, info:"+resinfo);
        if ((m_MTCocosRender == null) || !MTUtils.isValidString(resinfo))
            return -21;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTFruitCutGameLayer.this, resinfo);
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
     * Appends res to the local list first and then sends only its serialized form, so res stays
     * recorded even when that string is rejected with -21.
     */
    public int addResInfo(final MTLayerResourceInfo res) {
        MTLog.i(TAG,"addResInfo entry");
        if ((m_MTCocosRender == null) || (res == null))
            return -21;

        m_ResHolder.resbeans.add(res);

        return addResInfo(MTLayerResourceInfo.serialInfo(res));
    }

    /**
     * Holder overload of addResInfo: it passes res to m_ResHolder.set and then sends the
     * serialized whole local holder through the string overload.
     */
    public int addResInfo(final MTLayerResHolder res) {
        MTLog.i(TAG,"addResInfos entry");
        if ((m_MTCocosRender == null) || (res == null))
            return -21;

        m_ResHolder.set(res);
        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    /**
     * Forwards every native event unchanged to the inherited listener when one is set, and returns
     * 0.
     */
    @Override
    public int onNativeNotify(int id, int value, String desc){
        MTLog.i(TAG,"onNativeNotify id:"+id+", value:"+value+", desc:"+desc);
        if(m_Listener != null)
            m_Listener.onNotify(id, value, desc);
        return 0;
    }

    /**
     * Calls the base stop first and then a synchronous nativeDone, whose nonzero result is only
     * logged.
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
                int ret = nativeDone(MTFruitCutGameLayer.this);
                if(ret != 0)
                {
                    MTLog.e(TAG,"stop err:"+ret);
                }
            }
        });
        return 0;
    }
}
