// Stand-in for the push SDK's wake-up relay activity (cn.jpush.android.service.DActivity); the SDK
// is served by no registry. Other apps start this activity only to wake the app's process; it shows
// nothing and closes at once.
package cn.jpush.android.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}
}
