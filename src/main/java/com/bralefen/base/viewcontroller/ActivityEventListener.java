package com.bralefen.base.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/** Hears the events of the activity that hosts it (forwarded by that activity). */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}
