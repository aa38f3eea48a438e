package com.qihoo.qchat.utils;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.qchat.model.QChatCallback;

/**
 * Hands the result of a chat-SDK call to its callback on the main thread (at once when the call
 * already runs there). A null callback is skipped.
 */
public class CallbackUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void onSuccess(final QChatCallback<T> callback, final T data) {
        if (callback == null) {
            return;
        }
        runOnMain(() -> callback.onSuccess(data));
    }

    public static void onError(final QChatCallback<?> callback, final int errno, final String errmsg) {
        if (callback == null) {
            return;
        }
        runOnMain(() -> callback.onError(errno, errmsg));
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
