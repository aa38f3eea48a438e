// Stand-in for the push SDK's geofence service (cn.jpush.android.scenarios.service.SmartFenceService);
// the SDK is served by no registry. Binding to the service is handed to onScenariosBind.
package cn.jpush.android.scenarios.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class SmartFenceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return onScenariosBind(intent);
	}

	public abstract IBinder onScenariosBind(Intent intent);
}
