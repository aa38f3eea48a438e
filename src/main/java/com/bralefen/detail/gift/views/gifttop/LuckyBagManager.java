/*
 * Polls the server for the lucky bag's fill ratio and passes each value to every registered
 * listener. startPolling runs requestRatio on a Timer thread at once and then every 3000 ms, and
 * the requesting flag skips a tick while the previous request is still waiting. stopPolling
 * cancels the timer and any request and removes every listener, so a view must add its listener
 * again after polling restarts. One instance is shared by all callers.
 */
package com.bralefen.detail.gift.views.gifttop;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LuckyBagManager {

    public interface OnLuckyBagSyncPullListener {
        void onRatioUpdated(float ratio);
    }

    private static LuckyBagManager instance;

    private LuckyBagManager() {
    }

    public static LuckyBagManager getInstance() {
        if (instance == null) {
            synchronized (LuckyBagManager.class) {
                if (instance == null) {
                    instance = new LuckyBagManager();
                }
            }
        }
        return instance;
    }

    private TimerTask pollTask;
    private Timer pollTimer;

    /**
     * The first poll fires immediately, then one every pollPeriod milliseconds.
     */
    private long initialDelay = 0;
    private long pollPeriod = 3000;

    private HttpTask httpTask;

    private final LinkedList<OnLuckyBagSyncPullListener> listeners = new LinkedList<>();

    public void startPolling() {
        // A running timer is cancelled first, so repeated calls keep a single poll at the same
        // rate.
        if (pollTimer != null) {
            pollTask.cancel();
            pollTimer.cancel();
            pollTimer = null;
            pollTask = null;
        }
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                requestRatio();
            }
        };
        pollTimer.schedule(pollTask, initialDelay, pollPeriod);
    }

    public void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTask.cancel();
            pollTimer = null;
            pollTask = null;
        }
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
        // A cancelled request never answers, so it no longer counts as in flight.
        requesting = false;
        listeners.clear();
    }

    /**
     * Set while a request is waiting and cleared on success, failure or stopPolling; a tick that
     * finds it set does nothing.
     */
    boolean requesting = false;
    private void requestRatio() {
        if (requesting) {
            return;
        }
        requesting = true;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                requesting = false;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {

                LuckyBagManager.this.requesting = false;

                if (jsonObject == null) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // A missing or unparsable ratio leaves 0, which listeners receive like any other
                // value.
                String ratioStr = data.optString("ratio");
                float ratio = 0;
                try {
                    ratio = Float.parseFloat(ratioStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (OnLuckyBagSyncPullListener l : listeners) {
                    if (l != null) {
                        l.onRatioUpdated(ratio);
                    }
                }
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.ACTIVITY.g, listener);
        // Kept so that stopPolling can cancel the request.
        httpTask = HttpClient.executeAsync(request);
    }

    /**
     * A listener already held is not added again, so each show of a view adds its listener once.
     */
    public void addListener(OnLuckyBagSyncPullListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
