/*
 * Tracks whether the app is in the foreground by counting activities that have been created but
 * not yet destroyed, and tells registered listeners when that state changes. Resume reports
 * foreground only if background was the last state reported. Pause reports background at once when
 * no activities remain; otherwise it posts a check 500 ms later carrying the current count. A
 * create or resume before then cancels the check. Listeners sit in a list without duplicates, and
 * destroy unregisters the callbacks and clears that list.
 */
package com.qihoo.qchatkit.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.qchat.util.Logger;

import java.util.ArrayList;
import java.util.List;

class ActivityLifecycleHelper {

    private final String TAG = "ActivityLifecycleHelper";

    private final int HANDLER_DELAY_CHECK = 1001;

    private Application mApp;

    private Handler mHandler;

    private int mCreatedCount = 0;

    private boolean lastFgStatus = false;

    /**
     * Only create, resume, pause and destroy affect the state; the other callbacks are
     * intentionally empty.
     */
    Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // A new activity means the app is still in use, so any pending background check from
            // an earlier pause is dropped.
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            mCreatedCount++;
            Logger.i(TAG, "LifecycleCallback onActivityCreated:"
                    + activity.getClass().getName() + ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Example: activity A pauses and posts the check, then B resumes within 500 ms, so the
            // check is cancelled and no background event fires.
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            // Foreground is dispatched only on a transition, so resuming a second activity does
            // not notify listeners again.
            if (!lastFgStatus) {
                dispatchChangedAction(true);
                Logger.i(TAG, "LifecycleCallback onForeground true");
            }
            Logger.i(TAG, "LifecycleCallback onActivityResumed:" + activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // A count of zero means every created activity has been destroyed, so background is
            // dispatched without waiting or consulting lastFgStatus.
            if (mCreatedCount == 0) {
                dispatchChangedAction(false);
                Logger.i(TAG, "LifecycleCallback onForeground false");
            } else {
                // Re-check shortly after, so switching between own activities does not count as going to background
                mHandler.sendMessageDelayed(Message.obtain(mHandler, HANDLER_DELAY_CHECK, mCreatedCount, -1), 500);
            }
            Logger.i(TAG, "LifecycleCallback onActivityPaused:" + activity.getClass().getName() + ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mCreatedCount--;
            Logger.i(TAG, "LifecycleCallback onActivityDestroyed:" + activity.getClass().getName() + ", mCreatedCount:" + mCreatedCount);
        }
    };

    private List<ForegroundChangedListener> mChangedListenerList = new ArrayList<>();

    public ActivityLifecycleHelper(Application application) {
        mApp = application;

        // This constructor form binds the handler to the looper of the thread that builds the
        // helper, so delayed checks run on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == HANDLER_DELAY_CHECK) {
                    // arg1 carries the activity count taken when the pause posted this message.
                    int lastCount = message.arg1;
                    Logger.i(TAG, "LifecycleCallback HANDLER_DELAY_CHECK mCreatedCount:" + mCreatedCount + ", lastCount:" + lastCount);
                    // Example: pause posts count 2; 500 ms later the count is still 2 and nothing
                    // resumed, so background is reported; if one activity was destroyed meanwhile
                    // (count 1), nothing is dispatched.
                    if (mCreatedCount == 0 || mCreatedCount == lastCount) {
                        dispatchChangedAction(false);
                        Logger.i(TAG, "LifecycleCallback onForeground false");
                    }
                }
                // Returning false lets the handler's own handleMessage run after this callback.
                return false;
            }
        });

        // With a null application no callbacks are registered, so listeners are never notified.
        if (mApp != null) {
            mApp.registerActivityLifecycleCallbacks(mCallback);
        }
    }

    private static ActivityLifecycleHelper mInstance;

    /**
     * Lazy singleton: the application passed on the first call is kept, and arguments of later
     * calls are ignored.
     */
    public static ActivityLifecycleHelper getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new ActivityLifecycleHelper(application);
        }
        return mInstance;
    }

    public void destroy() {
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(mCallback);
        }
        if (mChangedListenerList != null) {
            mChangedListenerList.clear();
        }
    }

    interface ForegroundChangedListener {
        void onChanged(boolean isFG);
    }

    private void dispatchChangedAction(boolean foreground) {
        // The state is stored before listeners run, so the next resume compares against the value
        // just dispatched.
        lastFgStatus = foreground;
        for (ForegroundChangedListener listener : mChangedListenerList) {
            if (listener != null) {
                listener.onChanged(foreground);
            }
        }
    }

    /**
     * Null listeners and ones already present, by equals, are ignored, so each listener is
     * notified once per change.
     */
    public void registerForegroundChangedListener(ForegroundChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (mChangedListenerList.contains(listener)) {
            return;
        }
        mChangedListenerList.add(listener);
    }

    public void unregisterForegroundChangedListener(ForegroundChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (!mChangedListenerList.contains(listener)) {
            return;
        }
        mChangedListenerList.remove(listener);
    }
}
