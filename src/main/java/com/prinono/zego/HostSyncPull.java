/*
 * A lazily created singleton that polls a sync endpoint on a Timer thread for one host id. Each
 * request sends the tracked types and their last known versions. setSyncPullParams sets the host
 * and versions and restarts the timer. A response can change the polling period, which restarts
 * the timer. When the response key matches the current host, newer versions are stored and the
 * listeners registered for that type are called. stopSyncPull clears the host, versions and
 * listeners and cancels the timer. destroy also drops the singleton.
 */
package com.prinono.zego;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class HostSyncPull {

    public interface SyncPullType {
        String BUFF_SYNC_TYPE = "buff_price";
    }

    public interface OnSyncPullListener {
        void onLinkSyncPull(HostSyncPullBean hostSyncPullBean);
    }

    /**
     * Read on the Timer thread. An empty value means polling is stopped, and request and
     * onResponse then return early.
     */
    private volatile String mHostID;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private volatile static HostSyncPull sInstance;
    /**
     * Maps a type key to its listeners. The inner lists are plain ArrayLists created by
     * addSyncPullListener.
     */
    private Map<String, List<OnSyncPullListener>> mSyncListeners = new ConcurrentHashMap<>();
    //key:syncPullType value:Version(viersion)
    private Map<String, Long> mSyncVersions = new ConcurrentHashMap<>();
    /**
     * The timer and task are always replaced or cleared together, in startSyncPull and
     * stopSyncPull.
     */
    private Timer mSyncPullTimer;
    private TimerTask mSyncPullTask;
    //startSyncPull 后延迟0ms 执行请求
    private long syncDelay = 0L;
    //server返回callfreq时更新
    private long syncPeriod = 5000L;
    /**
     * Set only when a new host id arrives. Used to send the elapsed whole seconds as the duration
     * parameter.
     */
    private long startTime;

    private HostSyncPull() {
    }

    public static HostSyncPull getInstance() {
        if (null == sInstance) {
            synchronized (HostSyncPull.class) {
                if (null == sInstance) {
                    sInstance = new HostSyncPull();
                }
            }
        }
        return sInstance;
    }

    //请求Requst
    private void request() {
        // With no host, for example after stopSyncPull, no request is built.
        if (TextUtils.isEmpty(mHostID)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<HostSyncPullBean>() {
            @Override
            public void onAsyncResponse(HostSyncPullBean response) {

            }

            @Override
            public void onResponse(HostSyncPullBean response) {
                if (null == response) {
                    return;
                }
                //同步服务器callFre 重新设置定时器
                if (response.callfreq > 0 && syncPeriod != response.callfreq * 1000) {
                    syncPeriod = response.callfreq * 1000;
                    startSyncPull();
                }
                // Replies for a host other than the current one, such as one left before the reply
                // arrived, are dropped without updating versions.
                if (TextUtils.isEmpty(mHostID) || !mHostID.equals(response.key)) {
                    return;
                }

                dispatchSyncPullType(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, HostSyncPullBean response) {

            }
        };
        String type = "";
        String viersion = "";
        // Builds both lists in one pass over the same entries, so positions line up. For example,
        // {buff_price: 12} gives type "buff_price" and id "12". An empty map gives two empty
        // strings.
        for (Map.Entry<String, Long> entry : mSyncVersions.entrySet()) {
            type += entry.getKey() + ",";
            viersion += entry.getValue() + ",";
        }
        // Strips the single trailing comma that the loop leaves.
        if (type.endsWith(",")) {
            type = type.substring(0, type.length() - 1);
        }
        if (viersion.endsWith(",")) {
            viersion = viersion.substring(0, viersion.length() - 1);
        }
        linkSyncPull(mHostID, type, viersion, listener);

    }

    //http 请求
    private void linkSyncPull(String hostId, String type, String version, ModelRequestListener<HostSyncPullBean> modelRequestListener) {
        HttpRequest httpRequest = new ModelRequest(0,
                "https://" + HttpConstant.SYNC_HOST + "/sync/pull", modelRequestListener);
        ((ModelRequest) httpRequest).addGetParameter("type", type);
        ((ModelRequest) httpRequest).addGetParameter("key", hostId);
        //viersion id
        ((ModelRequest) httpRequest).addGetParameter("id", version);
        ((ModelRequest) httpRequest).addGetParameter("userid", UserUtilsLite.getUserId());
        ((ModelRequest) httpRequest).addGetParameter("duration", "" + (System.currentTimeMillis() - startTime) / 1000);
        // Sends only if the host has not changed or been cleared since request read it.
        if (TextUtils.equals(mHostID, hostId)) {
            HttpClient.executeAsync(httpRequest);
        }

    }

    //每隔xs查询type的状态
    public void setSyncPullParams(final String id, Map<String, Long> syncPullMap) {
        // setSyncPullParams
        if (TextUtils.isEmpty(id) || syncPullMap == null) {
            return;
        }
        // Despite its name, the flag becomes true when any incoming type is not yet tracked.
        boolean isExistType = false;
        for (Map.Entry<String, Long> entry : syncPullMap.entrySet()) {
            if (!isExistType(entry.getKey())) {
                isExistType = true;
                break;
            }
        }
        //同一直播间且type均已存在
        if (id.equals(mHostID) && (!isExistType)) {
            mHostID = id;
            mSyncVersions.putAll(syncPullMap);
            return;
        }
        //第一次进入直播间
        if (!id.equals(mHostID)) {
            if (mSyncVersions != null) {
                mSyncVersions.clear();//清空数据
            }
            startTime = System.currentTimeMillis();
        }
        mHostID = id;
        mSyncVersions.putAll(syncPullMap);
        startSyncPull();
    }

    //判断当前type 版本是否存在
    private boolean isExistType(String type) {
        boolean isExist = false;
        for (Map.Entry<String, Long> entry : mSyncVersions.entrySet()) {
            if (type.equals(entry.getKey())) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 按照 syncPeriod 周期 请求LInkSyncPull接口
     */
    void startSyncPull() {
        // A cancelled Timer cannot be scheduled again, so a fresh Timer and task are created.
        // Cancelling the old pair first keeps only one timer polling.
        if (mSyncPullTimer != null) {
            mSyncPullTask.cancel();
            mSyncPullTimer.cancel();
            mSyncPullTimer = null;
            mSyncPullTask = null;
        }
        mSyncPullTimer = new Timer();
        mSyncPullTask = new TimerTask() {
            @Override
            public void run() {
                request();
            }
        };
        // syncDelay is 0, so the first request fires immediately, then every syncPeriod ms.
        mSyncPullTimer.schedule(mSyncPullTask, syncDelay, syncPeriod);
    }

    /**
     * Listeners are cleared too, so they must be added again before polling restarts.
     */
    public void stopSyncPull() {
        mHostID = "";
        if (mSyncListeners != null) {
            mSyncListeners.clear();
        }
        if (mSyncVersions != null) {
            mSyncVersions.clear();
        }
        if (mSyncPullTimer != null) {
            mSyncPullTimer.cancel();
            if (mSyncPullTask != null) {
                mSyncPullTask.cancel();
            }
            mSyncPullTimer = null;
            mSyncPullTask = null;
        }
    }

    //返回每次的状态 更新版本 分发数据
    private void dispatchSyncPullType(HostSyncPullBean syncPullBean) {
        //更新版本 分发数据
        if (syncPullBean.msg != null) {
            // Only buff_price is handled, and version 0 counts as absent. An equal version is
            // dispatched again: stored 5 and received 5 dispatches, while received 4 is ignored.
            if (null != syncPullBean.msg.buff_price && syncPullBean.msg.buff_price.version != 0) {
                Long version = mSyncVersions.get(SyncPullType.BUFF_SYNC_TYPE);
                if (version == null || version <= syncPullBean.msg.buff_price.version) {
                    mSyncVersions.put(SyncPullType.BUFF_SYNC_TYPE, syncPullBean.msg.buff_price.version);
                    dispatchListener(SyncPullType.BUFF_SYNC_TYPE, syncPullBean);
                }
            }
        }
    }

    //分发消息到对应type的listener
    private void dispatchListener(String key, HostSyncPullBean syncPullBean) {
        // Each listener for the key receives the whole response bean.
        List<OnSyncPullListener> syncListeners = mSyncListeners.get(key);
        if (syncListeners != null && syncListeners.size() > 0) {
            for (OnSyncPullListener listener : syncListeners) {
                listener.onLinkSyncPull(syncPullBean);
            }
        }
    }


    /**
     * Registering the same listener twice adds it twice, so it is called twice per dispatch.
     */
    public void addSyncPullListener(String key, OnSyncPullListener listener) {
        List<OnSyncPullListener> syncListeners = mSyncListeners.get(key);
        if (syncListeners == null) {
            syncListeners = new ArrayList<>();
        }
        syncListeners.add(listener);
        mSyncListeners.put(key, syncListeners);
    }

    /**
     * Removes one occurrence. An emptied list stays in the map.
     */
    public void removeOnSyncPullListener(String key, OnSyncPullListener listener) {
        List<OnSyncPullListener> syncListeners = mSyncListeners.get(key);
        if (syncListeners != null && syncListeners.size() > 0) {
            if (syncListeners.contains(listener)) {
                syncListeners.remove(listener);
            }
        }
    }

    /**
     * Drops the singleton after stopping, so the next getInstance builds a fresh one.
     */
    public void destroy() {
        stopSyncPull();
        sInstance = null;
    }
}
