package com.bralefen.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Process-wide access to the application: its context, the activity in front and whether the app
 * is in the background (no activity started). init is called once from the application's
 * onCreate; it registers the activity callbacks that keep this state.
 */
public class BaseApplication extends ContextWrapper {

    private static volatile BaseApplication instance;
    private static volatile Context appContext;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int startedActivities;
    private boolean callbacksRegistered;

    private BaseApplication(Context base) {
        super(base);
    }

    /** Remembers the application and starts following its activities; calls with the same one change nothing. */
    public static synchronized void init(Application application) {
        if (instance == null || instance.getBaseContext() != application.getApplicationContext()) {
            appContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
            instance = new BaseApplication(appContext);
        }
        instance.initBaseApplication();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /** Registers the activity callbacks (once). */
    public synchronized void initBaseApplication() {
        if (callbacksRegistered || !(getBaseContext() instanceof Application)) {
            return;
        }
        callbacksRegistered = true;
        ((Application) getBaseContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /** The activity last created or resumed, while it lives. */
    public Activity getWeakCurrentActivity() {
        return currentActivity.get();
    }

    /** True while no activity of the app is started. */
    public boolean isBackground() {
        return startedActivities == 0;
    }
}
