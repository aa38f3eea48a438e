package com.prinono.zego;

import android.os.Handler;

import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.bean.SyncPullBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of sync listeners keyed by live id, plus a GET request to /sync/pull.
 */
@Deprecated
public class SyncPull {
    private long syncDelay = 0;
    /**
     * 1000 * 5 = 5000 ms, that is 5 seconds.
     */
    private long syncPeriod = 1000 * 5;
    private Handler handler = new Handler(BaseApplication.getContext().getMainLooper());

    private HttpTask syncHttpTask;
    private Map<String, List<OnSyncPullListener>> listeners = new HashMap<>();
    private Map<String, Long> syncPullParams = new ConcurrentHashMap<>();
    private String mLiveId;
    private TimerTask syncPullTask;
    private Timer syncPullTimer;
    private Long startTime;
    private SyncPull() {
    }

    private static volatile SyncPull mInstance;

    /**
     * Takes the lock on every call, but creates the instance only once.
     */
    public static SyncPull getInstance() {
        synchronized (SyncPull.class) {
            if (mInstance == null) {
                mInstance = new SyncPull();
            }
        }

        return mInstance;
    }

    private void linkSyncPull(final String liveId, final String types,final String userid, ModelRequestListener listener) {
        // The async task is stored so stopSyncPull can cancel it. Each new request replaces the
        // stored task.
        HttpRequest linkSyncPullRequest = new ModelRequest(0, "https://" + HttpConstant.HOST + "/sync/pull", listener);
        linkSyncPullRequest.addGetParameter("type", types);
        linkSyncPullRequest.addGetParameter("key", liveId);
        linkSyncPullRequest.addGetParameter("id", userid);
        linkSyncPullRequest.addGetParameter("userid", UserUtilsLite.getUserId());
        // resetStartTime must run first; startTime is a Long, and unboxing null throws
        // NullPointerException. The duration is in whole seconds: 12500 ms since the reset sends
        // "12".
        linkSyncPullRequest.addGetParameter("duration",""+((System.currentTimeMillis() - startTime)/1000));

        syncHttpTask = HttpClient.executeAsync(linkSyncPullRequest);
    }

    /**
     * Adding the same listener twice for one id stores it twice.
     */
    public void addOnSyncPullListener(String liveId, OnSyncPullListener listener) {
        List<OnSyncPullListener> listOnSyncPullListener = listeners.get(liveId);
        if (listOnSyncPullListener == null) {
            listOnSyncPullListener = new ArrayList<>();
        }
        listOnSyncPullListener.add(listener);
        listeners.put(liveId, listOnSyncPullListener);
    }

    public void removeOnSyncPullListener(String liveId, OnSyncPullListener listener) {
        List<OnSyncPullListener> listOnSyncPullListener = listeners.get(liveId);
        if (listOnSyncPullListener != null && listOnSyncPullListener.size() > 0) {
            if (listOnSyncPullListener.contains(listener)) {
                // Removes only the first occurrence. An emptied list stays in the map.
                listOnSyncPullListener.remove(listener);
            }
        }
    }

    public void addOnSyncPullListener(String[] liveIds, OnSyncPullListener listener) {
        for (String liveId : liveIds) {
            addOnSyncPullListener(liveId, listener);
        }
    }

    public void removeOnSyncPullListener(String[] liveIds, OnSyncPullListener listener) {
        for (String liveId : liveIds) {
            removeOnSyncPullListener(liveId, listener);
        }
    }

    public void resetStartTime(){
        startTime = System.currentTimeMillis();
    }

    public static interface OnSyncPullListener {
        void onLinkSyncPull(SyncPullBean syncPullBean);
    }

    /**
     * Besides stopping timer, task and request, this forgets every listener and parameter, so
     * callers must register again after a restart.
     */
    public void stopSyncPull() {
        if (syncPullTimer != null) {
            syncPullTimer.cancel();
            syncPullTimer = null;
        }
        if (syncPullTask != null) {
            syncPullTask.cancel();
            syncPullTask = null;
        }
        if (syncHttpTask != null) {
            syncHttpTask.cancel();
            syncHttpTask = null;
        }
        listeners.clear();
        syncPullParams.clear();
        mLiveId = null;
    }


    public class SyncPullType {
        public static final String STREAM = "stream";
        public static final String LINK = "link";
        public static final String LINK_MIC = "link_mic";
        public static final String LINK_PK = "link_pk";
        public static final String LINK_COMPAT = "compat";
        public static final String LOTTERY = "lottery_v2";
        public static final String ACTIVITY_ICON_NEW = "activity_icon_new";
        public static final String H5_WAN = "h5_wan";
		public static final String ROOM_NOTICE = "room_notice";
    }
}
