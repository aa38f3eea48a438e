/*
 * Fetches a gift's title data, first from a JSON map kept in preferences and otherwise from the
 * server, and hands it to a weakly held listener. loadGiftTitle reads the cache in a JobWorker
 * background step, then decides in onComplete whether the entry is fresh. A stale, missing or
 * mismatched entry goes to requestFromServer. The server answer is cached in onAsyncResponse and
 * delivered in onResponse, each only when its gift id matches the one requested. The single shared
 * instance keeps one httpTask, so a new request or cancelRequest stops the one in flight.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GiftTitleManager {

    private static GiftTitleManager instance;

    /**
     * Preference key for the whole cache, a JSON object mapping gift id to title bean; it is read
     * in full on each lookup and rewritten in full on each save.
     */
    private static final String CACHE_KEY = "GIFT_TITLE_CACHE";
    /**
     * An entry older than 300 seconds is fetched again.
     */
    private static final int CACHE_VALID_SECONDS = 5 * 60;

    private HttpTask httpTask;

    private GiftTitleManager() {
    }

    /**
     * Double-checked lazy creation. Every caller shares this instance and so shares its in-flight
     * request.
     */
    public static GiftTitleManager getInstance() {
        if (instance == null) {
            synchronized (GiftTitleManager.class) {
                if (instance == null) {
                    instance = new GiftTitleManager();
                }
            }
        }
        return instance;
    }

    public void loadGiftTitle(final String giftId, final WeakReference<OnGiftTitleInfoListener> listener) {
        JobWorker.submit(new JobWorker.Task() {

            @Override
            public Object doInBackground() {
                return getCachedTitle(giftId);
            }

            @Override
            public void onComplete(Object data) {
                GiftTitleBean bean = (GiftTitleBean) data;
                if (bean != null) {
                    long now = System.currentTimeMillis() / 1000;
                    // Example with a bean time of 1000: at now 1200 the entry is 200 s old and is
                    // used, while at now 1301 it is 301 s old and is refetched. An entry stamped
                    // at or after the current second is also refetched, as is one stored under a
                    // different gift id.
                    if (now - bean.time > CACHE_VALID_SECONDS || now <= bean.time || !TextUtils.equals(bean.giftid, giftId)) {
                        requestFromServer(giftId, listener);
                    } else {
                        LivingLog.d("liuwei", "gift title data from cache");
                        // The listener is held weakly, so a listener that has been collected
                        // receives nothing.
                        if (listener != null && listener.get() != null) {
                            listener.get().onGiftTitleLoaded(bean);
                        }
                    }
                } else {
                    requestFromServer(giftId, listener);
                }
            }

        });
    }

    private void requestFromServer(final String giftId, final WeakReference<OnGiftTitleInfoListener> listenerRef) {
        // Only one title request runs at a time; starting one for a new gift cancels the previous
        // request.
        if (httpTask != null) {
            httpTask.cancel();
        }
        ModelRequestListener requestListener = new ModelRequestListener<GiftTitleBean>() {

            @Override
            public void onAsyncResponse(GiftTitleBean response) {
                // An answer for a different gift is neither cached here nor delivered in
                // onResponse.
                if (response != null && TextUtils.equals(response.giftid, giftId)) {
                    saveToCache(giftId, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GiftTitleBean response) {

            }

            @Override
            public void onResponse(GiftTitleBean response) {
                if (response != null && TextUtils.equals(response.giftid, giftId)) {
                    LivingLog.d("liuwei", "gift title data from http");
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onGiftTitleLoaded(response);
                    }
                }
            }
        };
        Map<String, String> extras = new HashMap<>();
        extras.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.N, extras);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, requestListener);
        request.addSecurityPostParameter("giftid", giftId);
        // Only one attempt is made; a failure goes straight to onFailure.
        request.setRetry(false);
        httpTask = HttpClient.executeAsync(request);
    }

    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
    }

    /**
     * Synchronized so that two saves cannot interleave their read-modify-write of the preference
     * string and drop an entry.
     */
    private synchronized void saveToCache(String giftId, GiftTitleBean bean) {
        if (TextUtils.isEmpty(giftId) || bean == null) {
            return;
        }
        HashMap<String, GiftTitleBean> cacheMap = loadCacheMap();
        // A missing or unreadable stored string starts a fresh map, which then replaces it.
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        cacheMap.put(giftId, bean);
        saveCacheMap(cacheMap);
    }

    private GiftTitleBean getCachedTitle(String giftId) {
        HashMap<String, GiftTitleBean> cacheMap = loadCacheMap();
        return cacheMap != null ? cacheMap.get(giftId) : null;
    }

    private HashMap<String, GiftTitleBean> loadCacheMap() {
        String json = PreferenceManager.getString(CACHE_KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, GiftTitleBean>>() {
                }.getType();
                HashMap<String, GiftTitleBean> ret = gson.fromJson(json, type);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveCacheMap(HashMap<String, GiftTitleBean> map) {
        if (map != null) {
            PreferenceManager.putString(CACHE_KEY, new Gson().toJson(map));
        }
    }

    /**
     * onGiftTitleLoaded receives the data for the requested gift, and onUserClicked is called when
     * the title view opens a sender or receiver profile.
     */
    public interface OnGiftTitleInfoListener {
        void onGiftTitleLoaded(GiftTitleBean bean);

        void onUserClicked();
    }
}
