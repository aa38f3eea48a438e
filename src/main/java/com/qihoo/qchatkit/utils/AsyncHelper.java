/*
 * Runs work on the JobWorker IO pool and then either posts an action code to a main-thread Handler
 * or hands the result to a callback. It also keeps a registry of callbacks keyed by action string.
 * The two asyncRun overloads differ in how completion is reported: the first posts a message, the
 * second calls back on the worker thread.
 */
package com.qihoo.qchatkit.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.utils.JobWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@class describe: 异步执行任务的工具
 */
public class AsyncHelper {

    public static final int HANDLER_ACTION_REFRESH_UI = 0x65;
    public static final int HANDLER_ACTION_REFRESH_CONTACTS = 0x66;

    /**
     * 主线程handler
     */
    private static Handler mMainLooperHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int handlerAction = msg.what;
            return false;
        }
    });

    /**
     * 按action注册的回调
     */
    private static Map<String, List<AsyncCallback>> mCallbacks = new HashMap<>();

    /**
     * 获得单例的主线程hanlder
     *
     * @return Main Thread Handler
     */
    static Handler getMainLooperHandler() {
        return mMainLooperHandler;
    }

    public static void asyncRun(final AsyncRunnable todo, final int handlerAction) {
        JobWorker.submit_IO(new Runnable() {

            @Override
            public void run() {
                todo.run();
                getMainLooperHandler().sendEmptyMessage(handlerAction);
            }
        });
    }

    /**
     * 异步执行
     */
    public static void asyncRun(final AsyncRunnable todo, final AsyncCallback callback) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                final Object object = todo.run();
                if (callback != null) {
                    // onSuccess runs on the IO worker thread, not the main thread. A null callback
                    // just discards the result, and onFailure is never called from here.
                    callback.onSuccess(object);
                }
            }
        });
    }

    public interface AsyncRunnable {
        Object run();
    }

    public interface AsyncCallback {
        void onSuccess(Object result);

        void onFailure(int code, String msg);
    }

    /**
     * Supplies an empty onFailure so subclasses only need onSuccess.
     */
    public static abstract class AsynSuccesscCallback implements AsyncCallback {
        @Override
        public void onFailure(int code, String msg) {

        }
    }

    public static void regCallback(String action, AsyncCallback callback) {
        List<AsyncCallback> list = mCallbacks.get(action);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Registering the same callback twice for an action has no effect.
        if (!list.contains(callback)) {
            list.add(callback);
            mCallbacks.put(action, list);
        }
    }

    public static void unRegCallback(String action, AsyncCallback callback) {
        List<AsyncCallback> list = mCallbacks.get(action);
        if (list != null && (!list.isEmpty())) {
            // Removes one matching callback. The emptied list stays in the map.
            list.remove(callback);
        }
    }

}
