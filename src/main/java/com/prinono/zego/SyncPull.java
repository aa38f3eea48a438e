/*
 * A singleton that polls an HTTP endpoint on a timer for one room and hands each answer to
 * listeners registered under type keys. startSyncPull schedules a Timer whose task posts pull onto
 * the main looper. pull sends the registered keys with their ids from syncPullParams, and
 * onSyncAnswer passes the response to the listeners of every type named in its msg. stopSyncPull
 * cancels the timer and the pending request and clears the listeners, the ids and the room id.
 * Listeners therefore have to register again after a stop.
 */
package com.prinono.zego;

import android.os.Handler;

import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.engine.utils.JSONUtils;
import com.prinono.zego.bean.SyncPullBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class SyncPull {
    private long syncDelay = 0;
    /**
     * The first pull runs after syncDelay, which is 0, so it is immediate; later pulls come every
     * 1000 * 5 = 5000 ms.
     */
    private long syncPeriod = 1000 * 5;
    private Handler handler = new Handler(BaseApplication.getContext().getMainLooper());

    private HttpTask syncHttpTask;
    /**
     * Keyed by the strings passed as liveId to the add methods. pull sends these keys as the
     * types, and onSyncAnswer looks listeners up by each msg key.
     */
    private Map<String, List<OnSyncPullListener>> listeners = new HashMap<>();
    /**
     * Per-type ids sent with each pull; pull reads them and stopSyncPull empties them.
     */
    private Map<String, Long> syncPullParams = new ConcurrentHashMap<>();
    private String mLiveId;
    private TimerTask syncPullTask;
    private Timer syncPullTimer;
    /**
     * linkSyncPull subtracts this from the current time, so it must be set before any request;
     * startSyncPull always sets it first.
     */
    private Long startTime;
    private SyncPull() {
    }

    private static volatile SyncPull mInstance;

    /**
     * Locks on every call and creates the instance only once; every later call returns that same
     * object.
     */
    public static SyncPull getInstance() {
        synchronized (SyncPull.class) {
            if (mInstance == null) {
                mInstance = new SyncPull();
            }
        }

        return mInstance;
    }

    /**
     * The room goes as key, the comma lists as type and id, and the logged-in user as userid. The
     * task is kept in syncHttpTask so stopSyncPull can cancel the latest request.
     */
    private void linkSyncPull(final String liveId, final String types,final String userid, ModelRequestListener listener) {
        HttpRequest linkSyncPullRequest = new ModelRequest(0, "https://" + HttpConstant.HOST + "/sync/pull", listener);
        linkSyncPullRequest.addGetParameter("type", types);
        linkSyncPullRequest.addGetParameter("key", liveId);
        linkSyncPullRequest.addGetParameter("id", userid);
        linkSyncPullRequest.addGetParameter("userid", UserUtilsLite.getUserId());
        // Whole seconds since startTime, by long division: 12 400 ms after the start gives 12.
        linkSyncPullRequest.addGetParameter("duration",""+((System.currentTimeMillis() - startTime)/1000));

        syncHttpTask = HttpClient.executeAsync(linkSyncPullRequest);
    }

    /**
     * Creates the list for a key on first use. A listener added twice is stored twice, and it then
     * gets each answer twice.
     */
    public void addOnSyncPullListener(String liveId, OnSyncPullListener listener) {
        List<OnSyncPullListener> listOnSyncPullListener = listeners.get(liveId);
        if (listOnSyncPullListener == null) {
            listOnSyncPullListener = new ArrayList<>();
        }
        listOnSyncPullListener.add(listener);
        listeners.put(liveId, listOnSyncPullListener);
    }

    /**
     * Removes one occurrence per call. A key whose list becomes empty stays in the map, so pull
     * still sends it as a type.
     */
    public void removeOnSyncPullListener(String liveId, OnSyncPullListener listener) {
        List<OnSyncPullListener> listOnSyncPullListener = listeners.get(liveId);
        if (listOnSyncPullListener != null && listOnSyncPullListener.size() > 0) {
            if (listOnSyncPullListener.contains(listener)) {
                listOnSyncPullListener.remove(listener);
            }
        }
    }

    /**
     * Registers the same listener under each key in the array.
     */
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

    /**
     * Pulls the room's values for the types that listeners are registered under, at once (after
     * syncDelay) and then every syncPeriod ms; another id restarts the pull, and stopSyncPull ends
     * it.
     */
    public void startSyncPull(String liveId) {
        if (liveId == null || liveId.isEmpty()) {
            return;
        }
        // Cancelling the old timer before replacing it leaves a single polling loop. Listeners
        // registered earlier are kept across restarts.
        if (syncPullTimer != null) {
            syncPullTimer.cancel();
        }
        mLiveId = liveId;
        // From here, duration counts from this start.
        resetStartTime();
        syncPullTimer = new Timer();
        syncPullTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so posting to the main-looper
                // handler makes each pull run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pull();
                    }
                });
            }
        };
        syncPullTimer.schedule(syncPullTask, syncDelay, syncPeriod);
    }

    /**
     * One pull of the registered types, each with its id in syncPullParams (0 when it has none):
     * "type" and "id" name them in the same order.
     */
    private void pull() {
        String liveId = mLiveId;
        // Nothing is sent before a start, after stopSyncPull (even if a pull was already posted),
        // or while no key is registered.
        if (liveId == null || listeners.isEmpty()) {
            return;
        }
        StringBuilder types = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        // With keys link and stream, and only link holding id 42, types becomes link,stream and
        // ids becomes 42,0. HashMap iteration decides the order, but both lists follow the same
        // pass.
        for (String type : listeners.keySet()) {
            Long id = syncPullParams.get(type);
            types.append(types.length() == 0 ? "" : ",").append(type);
            ids.append(ids.length() == 0 ? "" : ",").append(id == null ? 0 : id);
        }
        // Only onResponse is acted on; a failure is dropped, and the next tick asks again.
        linkSyncPull(liveId, types.toString(), ids.toString(), new ModelRequestListener<String>() {
            @Override
            public void onAsyncResponse(String data) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, String data) {
            }

            @Override
            public void onResponse(String data) {
                onSyncAnswer(data);
            }
        });
    }

    /**
     * The pull's answer (the envelope's "data"): read into a SyncPullBean whose data is the
     * answer's text, then handed to the listeners of each type that its msg holds.
     */
    void onSyncAnswer(String data) {
        // A null or empty answer, or one for which JSONUtils returns null, ends here and no
        // listener is notified.
        SyncPullBean bean = data == null || data.isEmpty() ? null : JSONUtils.fromJson(SyncPullBean.class, data);
        if (bean == null) {
            return;
        }
        // The bean's data field is overwritten with the whole answer text, so every listener also
        // receives the raw answer.
        bean.data = data;
        JSONObject msg;
        try {
            // msg is read again from the raw text. A parse failure, or a msg that is missing or
            // not an object, stops dispatch.
            msg = new JSONObject(data).optJSONObject("msg");
        } catch (JSONException e) {
            return;
        }
        if (msg == null) {
            return;
        }
        Iterator<String> types = msg.keys();
        while (types.hasNext()) {
            List<OnSyncPullListener> typeListeners = listeners.get(types.next());
            if (typeListeners != null) {
                // Iterating a copy lets a listener remove itself during the callback. Every
                // listener of a type gets the same bean, and a listener registered under two types
                // named in msg is called twice.
                for (OnSyncPullListener listener : new ArrayList<>(typeListeners)) {
                    listener.onLinkSyncPull(bean);
                }
            }
        }
    }

    public static interface OnSyncPullListener {
        void onLinkSyncPull(SyncPullBean syncPullBean);
    }

    /**
     * Each handle is cancelled only if it is set, so a second call finds nothing left to cancel.
     * startTime is left as it was.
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


    /**
     * Two values differ from their constant names: LINK_COMPAT is compat and LOTTERY is
     * lottery_v2.
     */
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
