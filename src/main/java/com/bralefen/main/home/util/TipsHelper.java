package com.bralefen.main.home.util;

import android.app.Activity;

import com.bralefen.utils.ToastUtils;

/** The note that a list was brought up to date; its callback runs once the note is shown. */
public class TipsHelper {

    public interface Callback {
        void onTipsShown();
    }

    public static void show(Activity activity, Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showToast(activity, "已为你更新");
        if (callback != null) {
            callback.onTipsShown();
        }
    }
}
