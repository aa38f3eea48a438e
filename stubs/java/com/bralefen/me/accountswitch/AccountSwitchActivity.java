// Stand-in for the account switch screen (com.bralefen.me.accountswitch.AccountSwitchActivity),
// which the first commit lacks: switching accounts signs in with another account, and sign-in
// can't be had. start() opens it; it shows nothing and closes at once, so the signed-in user stays.
package com.bralefen.me.accountswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AccountSwitchActivity extends Activity {

	public static final String EXTRA_FROM_LIVE = "from_live";

	public static void start(Context context, boolean fromLive) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, AccountSwitchActivity.class);
		intent.putExtra(EXTRA_FROM_LIVE, fromLive);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
