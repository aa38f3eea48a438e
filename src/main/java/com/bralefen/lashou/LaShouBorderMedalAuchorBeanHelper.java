package com.bralefen.lashou;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the profile (AuchorBean, with the border and medal equipment that chat rows draw) of a
 * user: from the ones fetched before when the caller allows it, otherwise from the user info
 * request. A failed request answers nothing.
 */
public class LaShouBorderMedalAuchorBeanHelper {

    /** Told the profile of the user asked for. */
    public interface CallBack {
        void onResult(AuchorBean anchorBean);
    }

    private static final LaShouBorderMedalAuchorBeanHelper INSTANCE = new LaShouBorderMedalAuchorBeanHelper();

    private final Map<String, AuchorBean> loaded = new HashMap<>();

    public static LaShouBorderMedalAuchorBeanHelper getInstance() {
        return INSTANCE;
    }

    public void loadAuchorBean(String uid, CallBack callBack) {
        loadAuchorBean(uid, true, callBack);
    }

    public void loadAuchorBean(final String uid, boolean useLoaded, final CallBack callBack) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (useLoaded) {
            AuchorBean held;
            synchronized (loaded) {
                held = loaded.get(uid);
            }
            if (held != null) {
                if (callBack != null) {
                    callBack.onResult(held);
                }
                return;
            }
        }
        UserHttpManager.getInstance().getUserInfo(uid, false, new ModelRequestListener<AuchorBean>() {
            @Override
            public void onAsyncResponse(AuchorBean bean) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, AuchorBean bean) {
            }

            @Override
            public void onResponse(AuchorBean bean) {
                if (bean == null) {
                    return;
                }
                synchronized (loaded) {
                    loaded.put(uid, bean);
                }
                if (callBack != null) {
                    callBack.onResult(bean);
                }
            }
        });
    }
}
