/*
 * Polls a sync endpoint on a timer for one bar key and passes the results to listeners registered
 * per message type. start() records the key and schedules a Timer whose task calls
 * sendPullRequest(), which sends every registered type with its last seen id and the whole seconds
 * since the previous pull. A successful response may change the poll period, which reschedules the
 * timer. The response reaches dispatchMessage() only when its key matches the current one. stop()
 * cancels the timer and clears the key, listeners and ids, so listeners must be registered again
 * after a stop.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.bean.BarSyncPullBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BarSyncPull {
    public interface BarSyncPullListener {
        void onMessage(BarSyncPullBean.MessageBean messageBean);
    }

    private static final String TAG = "BarSyncPull";

    /**
     * Starting period between pulls; a response's callfreq can replace it, and every start() puts
     * it back to this value.
     */
    private static final long DEFAULT_PERIOD_MS = 10000L;

    public static final String PEPPER_BAR = "pepper_bar";

    /**
     * Read on the Timer thread in sendPullRequest and by the response listener; an empty key makes
     * the next tick call stop().
     */
    private volatile String barKey;

    private Timer timer;
    private TimerTask timerTask;

    private long initialDelay = 0;
    private long period = DEFAULT_PERIOD_MS;

    // 记录上次的请求时间
    private long lastRequestTime;

    private boolean running = false;

    /**
     * Type to last seen id: registerListener seeds 0, and dispatchMessage advances the PEPPER_BAR
     * entry; a concurrent map because the Timer thread iterates it while other calls write.
     */
    private Map<String, Long> pollIds = new ConcurrentHashMap<String, Long>();

    private final WeakHashMap<String, BarSyncPullListener> listeners = new WeakHashMap<String, BarSyncPullListener>();

    public synchronized void start(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // The same key while running is a no-op; a new key resets the period to the default and
        // replaces the old timer, keeping registered listeners and ids.
        if (TextUtils.equals(barKey, key) && running) {
            return;
        }

        barKey = key;
        lastRequestTime = System.currentTimeMillis();
        period = DEFAULT_PERIOD_MS;
        running = true;
        scheduleTimer();
    }

    public synchronized void stop() {
        running = false;
        // The key is cleared before the timer is cancelled, so a tick that reaches its check
        // afterwards finds it empty.
        clearState();
        if(timer != null) {
            timer.cancel();
            if(timerTask != null) {
                timerTask.cancel();
            }
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Seeding id 0 puts the type into the next request's type list; registering the same type
     * again resets its id to 0.
     */
    public void registerListener(String type,  BarSyncPullListener listener) {
        listeners.put(type, listener);
        pollIds.put(type, 0L);
    }

    private synchronized void scheduleTimer() {
        // The old timer is cancelled before a new one is made; initialDelay is 0, so each
        // reschedule, including one from a callfreq change, pulls at once.
        if(timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }

        if(running) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendPullRequest();
                }
            };
            timer.schedule(timerTask, initialDelay, period);
        }
    }

    private void clearState() {
        barKey = "";
        listeners.clear();
        pollIds.clear();
    }

    private void sendPullRequest() {
        synchronized (this) {
            // Reached on the Timer thread after stop() or clearState(); calling stop() here ends
            // the timer instead of sending with no key.
            if(TextUtils.isEmpty(barKey)) {
                stop();
                return;
            }
        }

        ModelRequestListener<BarSyncPullBean> listener = new ModelRequestListener<BarSyncPullBean>() {
            @Override
            public void onAsyncResponse(BarSyncPullBean response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int errnro, String msg, BarSyncPullBean response) {
                handleError(error, errnro, msg, response);
            }

            @Override
            public void onResponse(BarSyncPullBean response) {
                handleSuccess(response);
            }

            public void handleSuccess(BarSyncPullBean response) {
                if(response == null) {
                    return;
                }

                // callfreq is in seconds: callfreq 5 gives 5000 ms, which differs from 10000, so
                // the timer is rebuilt; an equal value or 0 leaves it alone. This runs before the
                // key check, so it also applies to responses for another key.
                if(response.callfreq > 0 && period != response.callfreq * 1000) {
                    period = response.callfreq * 1000;
                    scheduleTimer();
                }

                // Drops a response whose key is not the current one, such as a reply to a pull
                // sent before start() switched keys.
                if(TextUtils.isEmpty(barKey) || !barKey.equals(response.key)) {
                    return;
                }

                dispatchMessage(response);
            }

            public void handleError(HttpError error, int errnro, String msg, BarSyncPullBean response) {

            }

            public void handleAsync(BarSyncPullBean response) {

            }
        };

        String typesStr = "";
        String idStr = "";
        // Both strings come from the same entries in the same pass, so positions match:
        // {pepper_bar:0} gives type "pepper_bar" and id "0". An empty map sends both as empty
        // strings.
        for (Map.Entry<String, Long> entry : pollIds.entrySet()) {
            typesStr += entry.getKey() + ",";
            idStr += entry.getValue() + ",";
        }

        if(typesStr.endsWith(",")) {
            typesStr = typesStr.substring(0, typesStr.length() - 1);
        }

        if(idStr.endsWith(",")) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }

        // Whole seconds by integer division: 10480 ms gives 10. The first pull after start() sends
        // about 0, because start() stamps lastRequestTime.
        long duration = (System.currentTimeMillis() - lastRequestTime) / 1000;
        lastRequestTime = System.currentTimeMillis();
        ModelRequest request = new ModelRequest<BarSyncPullBean>(0, "http://" + HttpConstant.SYNC_HOST + "/sync/pull", listener);

        request.addGetParameter("type", typesStr);
        request.addGetParameter("key", barKey);
        request.addGetParameter("id", idStr);
        request.addGetParameter("userid",  UserUtilsLite.getUserId());
        request.addGetParameter("duration", duration + "");

        HttpClient.executeAsync(request);
    }

    private void dispatchMessage(BarSyncPullBean response) {
        // Only the PEPPER_BAR part is handled; with no listener for it, its version is not
        // recorded and the next pull sends the old id.
        if(response.msg == null){
            return;
        }

        BarSyncPullListener listener;

        if(response.msg.pepper_bar != null) {
            listener = listeners.get(PEPPER_BAR);
            if(listener != null) {
                // The value's version is the id the next pull sends for pepper_bar, as the host
                // sync pull keeps buff_price's.
                if (response.msg.pepper_bar.isJsonObject() && response.msg.pepper_bar.getAsJsonObject().has("version")) {
                    pollIds.put(PEPPER_BAR, response.msg.pepper_bar.getAsJsonObject().get("version").getAsLong());
                }
                // The id is updated before the listener runs, so any pull made after this sends
                // the new version.
                listener.onMessage(response.msg);
            }
        }
    }
}
