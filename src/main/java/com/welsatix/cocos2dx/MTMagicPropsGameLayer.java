/*
 * Wraps a native magic-props layer that runs inside a MTCocos2dxRender. Most operations check for
 * a render, queue a native call, return 0 at once, and report native failures later through
 * onNotifyError as id 4096. Resources are recorded in mResInfoList as they are added, and
 * resetResInfo clears that list. Touch data is read back in a different way: getTouchInfos clears
 * m_touchInfo, runs a native call through runSyncTask and returns whatever onNativeNotify stored
 * under MT_MAGICPROPS_NOTIFY_TOUCHINFO. That touch event is kept here and not forwarded, while
 * every other native event goes on to the listener given to setGameListener.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

/**
 * 魔法道具游戏图层接口类
 */
public class MTMagicPropsGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    private static final String TAG = "MTMagicPropsGameLayer";

    // 初始化通知信息
    public static final int MT_MAGICPROPS_NOTIFY_INIT = 12305;

    // 处理完成通知
    public static final int MT_MAGICPROPS_NOTIFY_DONE = 12306;

    public static final int MT_MAGICPROPS_NOTIFY_ADDONE = 12307;

    public static final int MT_MAGICPROPS_NOTIFY_TOUCHINFO = 12308;

    /**
     * Only grows, except that resetResInfo clears it.
     */
    private List<MTLayerResourceInfo> mResInfoList = new ArrayList<MTLayerResourceInfo>();

    /**
     * The last non-empty init parameter, and "" until one arrives. The queued init task reads it
     * when the task runs.
     */
    private String mInitInfo = "";

    /**
     * Builds a startup config with one game and no layers, at frame rate 16. A new game run id is
     * drawn from MTCocos2dxRender.getGameIndex on every call.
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
        gameItem.game_id = "10000181";
        gameItem.game_name = "magicrender";
        gameItem.game_path = "";
        gameItem.frameRate = 16;
        gameItem.game_interval = 0;
        m_GameInfo.game_list.add(gameItem);

        return m_GameInfo;
    }

    /**
     * Like getDefaultStartupScript, but at frame rate 30 and with one "LMagicProps" layer. That
     * layer's run id comes from MTCocos2dxRender.getLayerIndex on each call.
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
        gameItem.game_id = "10000181";
        gameItem.game_name = "magicrender";
        gameItem.game_path = "";
        gameItem.frameRate = 30;
        gameItem.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean gameLayers = new MTCocosGameInfo.GameListBean.GameLayersBean();
        gameLayers.game_layer_id = "LMagicProps";
        gameLayers.game_layer_name = "MagicProps";
        gameLayers.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        gameLayers.game_layer_type = 2;
        gameLayers.game_event_type = 63;
        gameLayers.game_layer_attr = "";
        gameItem.game_layers.add(gameLayers);

        m_GameInfo.game_list.add(gameItem);

        return m_GameInfo;
    }

    public MTMagicPropsGameLayer(MTCocos2dxRender render) {
        super(render);
    }

    /**
     * 初始化魔法道具图层
     *
     * @param param
     */
    @Override
    public int init(String param) {
        MTLog.i(TAG, "init entry, info:" + param);
        if (m_MTCocosRender == null)
            return -21;

        super.init(param);
        // A null or invalid param leaves the earlier mInitInfo in place.
        if (MTUtils.isValidString(param)) {
            mInitInfo = param;
        }
        // The 0 returned only means the task was queued. A non-zero native result goes to the
        // listener as error 4096.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTMagicPropsGameLayer.this, m_LayerId, mInitInfo);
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
        MTLog.i(TAG, "addResInfo entry");
        if (m_MTCocosRender == null || resParam == null)
            return -21;

        // Recorded before the native call, and kept even if that call fails later.
        mResInfoList.add(resParam);
        // The resource is serialized now, on the caller's thread. Later changes to resParam do not
        // change the text the native side receives.
        final String info = MTLayerResourceInfo.serialInfo(resParam);

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTMagicPropsGameLayer.this, info);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 获取已经添加的资源信息
     *
     * @return
     */
    public List<MTLayerResourceInfo> getResInfoList() {
        // Returns the field itself, not a copy. resetResInfo empties this same list, so a
        // reference kept by a caller becomes empty too.
        return mResInfoList;
    }

    /**
     * 取消所有任务
     */
    public int cancelAll() {
        // Queues a native cancel of all tasks. A render check is the only thing that can make it
        // fail at once.
        MTLog.i(TAG, "cancelAll entry");
        if (m_MTCocosRender == null)
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTMagicPropsGameLayer.this);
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
        // Same pattern as cancelAll, using nativeCancel.
        MTLog.i(TAG, "cancel entry");
        if (m_MTCocosRender == null)
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 停止魔法道具图层
     */
    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_MTCocosRender == null)
            return -21;

        // The base class stop runs before the native layer is shut down.
        super.stop();
        // Uses runSyncTask, and failures are only logged; the listener is not told.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });
        return 0;
    }

    /**
     * 重置所添加的资源信息
     *
     * @return
     */
    public int resetResInfo() {
        MTLog.i(TAG, "resetResInfo entry");
        if (m_MTCocosRender == null)
            return -21;

        // The local list is emptied at once, while the native reset only runs later when the
        // queued task runs.
        mResInfoList.clear();

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeResetResInfo(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * Written by onNativeNotify when a touch-info event arrives, and read by getTouchInfos.
     */
    private String m_touchInfo = "";

    /**
     * 获取当前触摸区域的信息
     *
     * @return
     */
    public String getTouchInfos() {
        // Gives "" when there is no render, and also when no touch-info event was stored between
        // the clearing below and the return. A native failure is also reported as error 4096.
        MTLog.i(TAG, "getTouchInfos enter");
        if (m_MTCocosRender == null)
            return "";

        // 清空
        m_touchInfo = "";
        // Runs through runSyncTask, and m_touchInfo is read only after that call returns. Any
        // touch event delivered during it has therefore already been stored.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeGetTouchInfos(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return m_touchInfo;
    }

    /**
     * 写入当前触摸点信息
     *
     * @param tmpFile 触摸点信息文件的位置和名字
     */
    public int writehTouchInfos(final String tmpFile) {
        // Passes the file name through to the native side. Only a missing render or an invalid
        // name gives -21.
        MTLog.i(TAG, "writehTouchInfos entry, fileName:" + tmpFile);
        if (m_MTCocosRender == null || !MTUtils.isValidString(tmpFile))
            return -21;

        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeWritehTouchInfos(MTMagicPropsGameLayer.this, tmpFile);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }


    @Override
    public int onNativeNotify(int type, int code, String message) {
        // Always returns 0 to the native caller.
        MTLog.i(TAG, "native notify id:" + type + ", value:" + code + ", desc:" + message);
        // A touch-info event only fills m_touchInfo for getTouchInfos and returns early, so the
        // listener never sees this type.
        if (type == MT_MAGICPROPS_NOTIFY_TOUCHINFO) {
            m_touchInfo = message;
            return 0;
        }

        // All other event types go to the listener unchanged, and are dropped if none is set.
        if (m_Listener != null) {
            m_Listener.onNotify(type, code, message);
        }

        return 0;
    }

    /**
     * Logs and forwards to the listener's onError. The result is always 0, and callers ignore it.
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
        MTLog.i(TAG, "setGameListener entry");
        if (m_MTCocosRender == null)
            return -21;

        // The base class stores the listener before registration is queued.
        super.setGameListener(listener);
        // 处理
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // The native side gets this layer as its listener. Events therefore pass through
                // onNativeNotify, where touch info is filtered out.
                int ret = nativeSetListener(MTMagicPropsGameLayer.this, MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Only delegates to the base class; stop is the method that ends the native layer.
        super.release();
    }

    public static native int nativeInit(MTMagicPropsGameLayer handle, int index, String params);
    public static native int nativeDone(MTMagicPropsGameLayer handle);
    public static native int nativeCancelAll(MTMagicPropsGameLayer handle);
    public static native int nativeCancel(MTMagicPropsGameLayer handle);
    public static native int nativeSetListener(MTMagicPropsGameLayer handle, MTGameNativeListener listener);
    public static native int nativeResetResInfo(MTMagicPropsGameLayer handle);
    public static native int nativeGetTouchInfos(MTMagicPropsGameLayer handle);
    public static native int nativeWritehTouchInfos(MTMagicPropsGameLayer handle, String tmpFile);
    public static native int nativeAddResInfo(MTMagicPropsGameLayer obj, String info);
}
