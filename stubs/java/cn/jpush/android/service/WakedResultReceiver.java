// Stand-in for the push SDK's wake-up result receiver (cn.jpush.android.service.WakedResultReceiver);
// the SDK is served by no registry. A broadcast telling that the app's process was woken carries the
// wake type as an int extra; the receiver hands it to onWake.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {

	/** Extra of the wake broadcast holding the wake type. */
	public static final String EXTRA_WAKE_TYPE = "wake_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		onWake(context, intent.getIntExtra(EXTRA_WAKE_TYPE, 0));
	}

	public void onWake(Context context, int wakeType) {
	}
}
