package com.qihoo.srautosdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the activity-recognition SDK's background service (the SDK is not served by any
 * registry), which the SDK's job service starts on each run: it starts, binds to nothing and
 * recognises nothing.
 */
public class QSRAutoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
