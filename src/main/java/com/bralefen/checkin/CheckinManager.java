package com.bralefen.checkin;

import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.checkin.bean.CheckinOpenGiftResultData;
import com.bralefen.checkin.bean.CheckinResultData;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily check-in requests: the user's check-in state, checking in, and opening a missed gift
 * bag. A check-in that succeeds records today's day under checkin_signed_day_UID, an opened gift
 * bag sets checkin_gift_opened_UID (what UserUtils.isSignedToday and isGiftOpened read).
 */
public class CheckinManager {
    public static final String URL_INFO = "https://" + HttpConstant.HOST + "/checkin/info";
    public static final String URL_CHECKIN = "https://" + HttpConstant.HOST + "/checkin/checkin";
    public static final String URL_OPEN_GIFT = "https://" + HttpConstant.HOST + "/checkin/opengift";

    private static final CheckinManager INSTANCE = new CheckinManager();

    public static CheckinManager getInstance() {
        return INSTANCE;
    }

    public void requestCheckinData(ModelRequestListener<CheckinData> listener) {
        send(HttpRequest.METHOD_GET, URL_INFO, CheckinData.class, listener, null);
    }

    public void checkin(ModelRequestListener<CheckinResultData> listener) {
        send(HttpRequest.METHOD_POST, URL_CHECKIN, CheckinResultData.class, listener, new Runnable() {
            @Override
            public void run() {
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                PreferenceManager.putString("checkin_signed_day_" + UserUtils.getUserId(), today);
            }
        });
    }

    public void openGift(ModelRequestListener<CheckinOpenGiftResultData> listener) {
        send(HttpRequest.METHOD_POST, URL_OPEN_GIFT, CheckinOpenGiftResultData.class, listener, new Runnable() {
            @Override
            public void run() {
                PreferenceManager.putBoolean("checkin_gift_opened_" + UserUtils.getUserId(), true);
            }
        });
    }

    private <T> void send(int method, String url, Class<T> cls, final ModelRequestListener<T> listener, final Runnable onSuccess) {
        ModelRequest<T> request = new ModelRequest<>(method, url, new ModelRequestListener<T>() {
            @Override
            public void onAsyncResponse(T bean) {
                if (bean != null && onSuccess != null) {
                    onSuccess.run();
                }
                if (listener != null) listener.onAsyncResponse(bean);
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, T bean) {
                if (listener != null) listener.onFailure(e, errno, msg, bean);
            }

            @Override
            public void onResponse(T bean) {
                if (listener != null) listener.onResponse(bean);
            }
        });
        request.setModelClass(cls);
        HttpClient.executeAsync(request);
    }
}
