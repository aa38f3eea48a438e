package com.bralefen.view.payBean.extraTitle;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the gift panel's extra title (pay offers and first-charge guides) for the room being
 * watched and hands it to every listener. One request at a time: a new one cancels the last, and
 * an answer for a room that is no longer asked for is dropped. Listeners are held weakly;
 * {@link #clear()} (leaving the room) drops them with the request and the last title.
 */
public class GiftExtraTitleManager {

    public interface GiftExtraTitleListener {
        void showGiftExtraTitle(GiftExtraTitleBean giftExtraTitleBean);
    }

    private static volatile GiftExtraTitleManager instance;

    private final List<WeakReference<GiftExtraTitleListener>> listeners = new ArrayList<>();
    private HttpTask httpTask;
    private String liveId;
    private GiftExtraTitleBean current;

    private GiftExtraTitleManager() {
    }

    public static GiftExtraTitleManager getInstance() {
        if (instance == null) {
            synchronized (GiftExtraTitleManager.class) {
                if (instance == null) {
                    instance = new GiftExtraTitleManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(GiftExtraTitleListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<GiftExtraTitleListener> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /** The last title loaded for the current room, or null. */
    public GiftExtraTitleBean getCurrent() {
        return current;
    }

    /**
     * Asks the server for the extra title of live [liveId] on [platform]; [uid] is the host (or the
     * party room) it is asked for. [initWatchRoom] marks the request made on entering the room.
     */
    public void requestExtraTitle(final String liveId, int platform, String uid, final boolean initWatchRoom) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        if (httpTask != null) {
            httpTask.cancel();
        }
        this.liveId = liveId;
        ModelRequestListener<GiftExtraTitleBean> requestListener = new ModelRequestListener<GiftExtraTitleBean>() {
            @Override
            public void onAsyncResponse(GiftExtraTitleBean bean) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, GiftExtraTitleBean bean) {
            }

            @Override
            public void onResponse(GiftExtraTitleBean bean) {
                if (bean == null || !TextUtils.equals(liveId, GiftExtraTitleManager.this.liveId)) {
                    return;
                }
                bean.initWatchRoom = initWatchRoom;
                current = bean;
                notifyListeners(bean);
            }
        };
        SecurityPostModelRequest<GiftExtraTitleBean> request =
                new SecurityPostModelRequest<>(HttpConstant.WALLET.GIFT_EXTRA_TITLE, requestListener);
        request.addSecurityPostParameter("liveid", liveId);
        request.addSecurityPostParameter("platform", platform);
        request.addSecurityPostParameter("uid", uid == null ? "" : uid);
        httpTask = HttpClient.executeAsync(request);
    }

    private void notifyListeners(GiftExtraTitleBean bean) {
        List<GiftExtraTitleListener> alive = new ArrayList<>();
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                GiftExtraTitleListener l = listeners.get(i).get();
                if (l == null) {
                    listeners.remove(i);
                } else {
                    alive.add(0, l);
                }
            }
        }
        for (GiftExtraTitleListener l : alive) {
            l.showGiftExtraTitle(bean);
        }
    }

    /** Leaving the room: the request, the last title and the listeners go. */
    public synchronized void clear() {
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
        liveId = null;
        current = null;
        listeners.clear();
    }
}
