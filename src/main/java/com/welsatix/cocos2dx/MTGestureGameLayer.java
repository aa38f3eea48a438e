/*
 * Wraps a native gesture-recognition layer running inside a MTCocos2dxRender. Each public
 * operation checks that a render exists, then queues a native call on the render and returns right
 * away; a native failure comes back later through onNotifyError as id 4096. init, setGameListener
 * and the addRes methods feed the native side. The native side calls back into onNativeNotify,
 * which passes each event on to the listener that setGameListener stored. Resources added from
 * Java are also kept in m_ResHolder so callers can read them back, and stop ends the native layer.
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

/**
 * 手势识别游戏图层接口类
 */
public class MTGestureGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTGestureGameLayer";

    // 初始化通知信息
    public static final int MT_GESTURE_NOTIFY_INIT = 12321;

    // 处理完成通知
    public static final int MT_GESTURE_NOTIFY_DONE = 12322;

    public static final int MT_GESTURE_NOTIFY_ADDONE = 12323;

    // 手势提示信息通知
    public static final int MT_GESTURE_NOTIFY_TIPINFO = 12324;

    /**
     * Java-side record of the resources given to this layer. addResInfo appends to it and
     * addResInfos passes the new holder to set, and the native call is then queued. An entry stays
     * here even if the native call fails later.
     */
    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();

    /**
     * The last non-empty init parameter, and "" until one arrives. The queued init task reads this
     * field when it runs, not when init was called.
     */
    private String mInitInfo = "";

    /**
     * Builds a startup config holding one game and no layers, at frame rate 16. Every call takes a
     * new game run id from MTCocos2dxRender.getGameIndex, so two calls give configs with different
     * run ids.
     */
    static public MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo m_GameInfo = new MTCocosGameInfo();
        m_GameInfo.setVersion("1.2");
        m_GameInfo.screen_desity = (float) 2.625;
        m_GameInfo.screen_width = 1080;
        m_GameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean gameItem = new MTCocosGameInfo.GameListBean();
        gameItem.game_type = 1;
        gameItem.game_subtype = 0;
        gameItem.game_runid = MTCocos2dxRender.getGameIndex();
        gameItem.game_id = "10000182";
        gameItem.game_name = "magicrender";
        gameItem.game_path = "";
        gameItem.frameRate = 16;
        gameItem.game_interval = 0;
        m_GameInfo.game_list.add(gameItem);

        return m_GameInfo;
    }

    /**
     * Like getDefaultStartupScript, but at frame rate 30 and with one layer entry, "LGesture".
     * That layer takes its run id from MTCocos2dxRender.getLayerIndex on each call.
     */
    static public MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo m_GameInfo = new MTCocosGameInfo();
        m_GameInfo.setVersion("1.2");
        m_GameInfo.screen_desity = (float) 2.625;
        m_GameInfo.screen_width = 1080;
        m_GameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean gameItem = new MTCocosGameInfo.GameListBean();
        gameItem.game_type = 1;
        gameItem.game_subtype = 0;
        gameItem.game_runid = MTCocos2dxRender.getGameIndex();
        gameItem.game_id = "10000182";
        gameItem.game_name = "magicrender";
        gameItem.game_path = "";
        gameItem.frameRate = 30;
        gameItem.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean gameLayers = new MTCocosGameInfo.GameListBean.GameLayersBean();
        gameLayers.game_layer_id = "LGesture";
        gameLayers.game_layer_name = "Gesture";
        gameLayers.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        gameLayers.game_layer_type = 2;
        gameLayers.game_event_type = 63;
        gameLayers.game_layer_attr = "";
        gameItem.game_layers.add(gameLayers);

        m_GameInfo.game_list.add(gameItem);

        return m_GameInfo;
    }

    public MTGestureGameLayer(MTCocos2dxRender render) {
        super(render);
    }

    @Override
    public int init(String param) {
        MTLog.i(TAG, "init entry");
        // With no render, -21 is returned before super.init runs and nothing is queued.
        if (m_MTCocosRender == null)
            return -21;

        super.init(param);
        // A null or invalid param does not clear an earlier value, so the native init gets the
        // previous mInitInfo or "".
        if (MTUtils.isValidString(param)) {
            mInitInfo = param;
        }
        // The 0 returned below only means the task was queued. The native result reaches the
        // caller only through the listener's onError, with id 4096.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTGestureGameLayer.this, m_LayerId, mInitInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 添加对应的资源信息
     *
     * @param resParam
     */
    public int addResInfo(MTLayerResourceInfo resParam) {
        // Records one resource and then sends only that resource, serialized on its own, through
        // the String overload. Its return value is the String overload's return value.
        MTLog.i(TAG, "addResInfo entry");
        if (m_MTCocosRender == null || resParam == null)
            return -21;

        // The entry is appended before the String overload checks the serialized text. If that
        // check returns -21, the entry still stays in the holder.
        m_ResHolder.resbeans.add(resParam);

        return addResInfo(MTLayerResourceInfo.serialInfo(resParam));
    }

    public List<MTLayerResourceInfo> getResInfoList() {
        // Returns the holder's own list rather than a snapshot, so the caller sees later additions
        // and any change made through it.
        return m_ResHolder.resbeans;
    }

    /**
     * 添加对应的资源信息
     *
     * @param resParams
     */
    public int addResInfos(MTLayerResHolder resParams) {
        MTLog.i(TAG, "addResInfos entry");
        if (m_MTCocosRender == null || resParams == null)
            return -21;

        // After set, the whole holder is serialized and sent, not just the entries passed in. The
        // native side gets m_ResHolder's state as it is after the update.
        m_ResHolder.set(resParams);

        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    public int addResInfo(final String info) {
        // Shared end point of both resource paths. It refuses a null or invalid string with -21,
        // then queues one native call with the exact text captured in the final parameter.
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        if (m_MTCocosRender == null || !MTUtils.isValidString(info))
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTGestureGameLayer.this, info);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

    /**
     * 取消所有任务
     */
    public int cancelAll() {
        // Asks the native side to cancel all of its tasks. Only a missing render gives -21, and
        // native failures come back as error 4096.
        MTLog.i(TAG, "cancelAll entry");
        if (m_MTCocosRender == null)
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTGestureGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 取消当前任务
     */
    public int cancel() {
        // Same pattern as cancelAll, but calls nativeCancel.
        MTLog.i(TAG, "cancel entry");
        if (m_MTCocosRender == null)
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTGestureGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 停止手势识别游戏图层
     */
    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_MTCocosRender == null)
            return -21;

        // The base class stop runs first, then the native layer is shut down.
        super.stop();
        // Unlike the other operations, this uses runSyncTask instead of runAsyncTask.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTGestureGameLayer.this);
                if (ret != 0) {
                    // A failure here is only logged; it is never passed to the listener through
                    // onNotifyError.
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });
        return 0;
    }

    @Override
    public int onNativeNotify(int type, int code, String message) {
        // Receives events from the native side once nativeSetListener has registered this layer.
        // It always returns 0 to the native caller.
        MTLog.i(TAG, "native notify id:" + type + ", value:" + code + ", desc:" + message);
        // MT_GESTURE_NOTIFY_TIPINFO only gets an extra log line here. It does not stop the event
        // from being forwarded below.
        switch (type) {
            case MT_GESTURE_NOTIFY_TIPINFO:
                MTLog.i(TAG, "tip info:" + message);
                break;
        }
        // Every event type is forwarded unchanged, and it is dropped without a sign if no listener
        // has been set.
        if (m_Listener != null) {
            m_Listener.onNotify(type, code, message);
        }

        return 0;
    }

    /**
     * Logs the failure and passes id and ret to the listener's onError. The return value is always
     * 0, and callers ignore it.
     */
    private int onNotifyError(int id, int ret) {
        MTLog.e(TAG, "notify error, id:" + id + ", value:" + ret);
        if (m_Listener != null) {
            m_Listener.onError(id, ret);
        }

        return 0;
    }

    /**
     * 设置图层观察者接口
     *
     * @param listener 观察者接口
     */
    @Override
    public int setGameListener(MTBaseGameListener listener) {
        // The base class stores the listener first, so m_Listener is in place before any native
        // event can arrive.
        MTLog.i(TAG, "setGameListener entry");
        if (m_MTCocosRender == null)
            return -21;

        super.setGameListener(listener);
        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // The native side is given this layer, not the caller's listener. Native events
                // therefore always pass through onNativeNotify before they reach m_Listener.
                int ret = nativeSetListener(MTGestureGameLayer.this, MTGestureGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG, "setGameListener end");
        return 0;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Adds nothing to the base release; the native layer is shut down only by stop.
        super.release();
    }

    /**
     * index carries m_LayerId, and params carries mInitInfo.
     */
    public static native int nativeInit(MTGestureGameLayer handle, int index, String params);

    public static native int nativeDone(MTGestureGameLayer handle);

    public static native int nativeAddResInfo(MTGestureGameLayer obj, String info);

    public static native int nativeCancelAll(MTGestureGameLayer handle);

    public static native int nativeCancel(MTGestureGameLayer handle);

    public static native int nativeSetListener(MTGestureGameLayer handle, MTGameNativeListener listener);

}
