// Stand-in for the push SDK's handler service (com.qihoo.manufacturer, no registry serves it): a
// plain Service whose callbacks the app overrides. No push server is reached, so the SDK never
// calls them; intents the app sends to the service still arrive through onStart.
package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class PushIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onToken(PushMessageModel message);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onReceivePassThroughMessage(PushMessageModel message);

    public abstract void onNotificationMessageArrived(PushMessageModel message);

    public abstract void onNotificationMessageClicked(PushMessageModel message);

    public abstract void onSetAlias(PushMessageModel message);
}
